package com.cynotro.facear.render;

import com.cynotro.facear.animation.ImageAnimation;
import com.cynotro.facear.tracker.FaceTrackResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the image animations of the current mask, grouped by the face they belong to (-1 for
 * every face) and then by group id. Per face, groupFlags and groupSwitchIndices hold one entry per
 * group: whether a switch trigger is held, and the variant shown. Masks are set from the UI
 * thread while the render thread draws, so the collections are concurrent ones.
 */
public abstract class FaceEffectManager {

    protected FaceTrackResult faceTracker;
    protected List<ImageAnimation> effects = new CopyOnWriteArrayList<>();
    protected Map<Integer, Map<Integer, List<ImageAnimation>>> effectsByFace = new ConcurrentHashMap<>();
    protected Map<Integer, List<Boolean>> groupFlags = new ConcurrentHashMap<>();
    protected Map<Integer, List<Integer>> groupSwitchIndices = new ConcurrentHashMap<>();

    public abstract void render();

    public void setFaceTracker(FaceTrackResult faceTracker) {
        this.faceTracker = faceTracker;
    }

    public void setAnimation(ImageAnimation animation) {
        if (animation == null || animation.animationInfo == null) {
            return;
        }
        effects.add(animation);

        int face = animation.animationInfo.faceIndex;
        int group = animation.animationInfo.groupID;
        Map<Integer, List<ImageAnimation>> groups = effectsByFace.get(face);
        if (groups == null) {
            groups = new ConcurrentHashMap<>();
            effectsByFace.put(face, groups);
        }
        List<ImageAnimation> variants = groups.get(group);
        if (variants == null) {
            variants = new CopyOnWriteArrayList<>();
            groups.put(group, variants);
        }
        variants.add(animation);

        List<Boolean> flags = groupFlags.get(face);
        if (flags == null) {
            flags = new CopyOnWriteArrayList<>();
            groupFlags.put(face, flags);
        }
        List<Integer> indices = groupSwitchIndices.get(face);
        if (indices == null) {
            indices = new CopyOnWriteArrayList<>();
            groupSwitchIndices.put(face, indices);
        }
        while (flags.size() <= group) {
            flags.add(false);
        }
        while (indices.size() <= group) {
            indices.add(0);
        }
    }

    public void clearEffects() {
        effects.clear();
        effectsByFace.clear();
        groupFlags.clear();
        groupSwitchIndices.clear();
    }
}
