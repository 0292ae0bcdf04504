/*
 * Pairs the first two tracked faces and draws the overlay through a SwapFaceMaskRenderer, giving
 * one face's points as frame data and the other's as the anchor. Animations are queued with
 * addAnimation and dropped with clearAnimations, but render reads only the type of the first
 * queued entry. render reads trackResult without a null check, so setTrackResult must run first.
 * The value set by setCurrentIndex is passed unchanged to drawFrame.
 */
package com.cynotro.facear.render;

import android.content.Context;

import com.cynotro.facear.mask.SwapFaceMaskRenderer;
import com.cynotro.facear.tracker.FaceTrackResult;
import com.cynotro.rokk.datatype.AnimationInfo;
import com.sensetime.stmobile.model.STMobile106;

import java.util.ArrayList;
import java.util.List;

public class AnimationOverlay {
    private SwapFaceMaskRenderer renderer;
    private List<AnimationInfo> animations;
    private FaceTrackResult trackResult;
    /**
     * Stays -1 until setCurrentIndex is called. FaceRenderPipeline sets it to the texture id of
     * the current mask stage before each render.
     */
    private int currentIndex = -1;

    public AnimationOverlay(Context context) {
        renderer = new SwapFaceMaskRenderer(context);
    }

    private void renderAnimation(STMobile106 faceData, STMobile106 faceAnchor) {
        // Height goes before width here and in setFrameData. This matches the swapped width and
        // height that FaceRenderPipeline uses for its view size.
        renderer.setSize(trackResult.height, trackResult.width);
        renderer.setFaceData(faceAnchor);
        renderer.setFrameData(trackResult.rotation, trackResult.height,
                trackResult.width, faceData, trackResult.mirrored,
                trackResult.offsetY, trackResult.offsetX);
        renderer.updateFace();

        renderer.drawFrame(currentIndex);
    }

    public void render() {
        if (trackResult.faces == null || trackResult.faces.length <= 0 ||
                animations == null || animations.size() <= 0) {
            return;
        }
        STMobile106[] faces = trackResult.faces;

        AnimationInfo animation = animations.get(0);
        // With fewer than two faces nothing is drawn. Type 5 draws twice, so each non-null face is
        // once the data and once the anchor. Type 6 draws once, with faces[0] as data and faces[1]
        // as anchor, then breaks. Any other type draws nothing. If faces[1] is null, type 5 draws
        // only the first pairing.
        if (trackResult.faces.length >= 2) {
            for (int i = 0; i < 2; i++) {
                if (faces[i] != null) {
                    if (animation.type == 5) {
                        if (i == 0) {
                            renderAnimation(faces[0], faces[1]);
                        } else {
                            renderAnimation(faces[1], faces[0]);
                        }
                    }
                    else if (animation.type == 6) {
                        renderAnimation(faces[0], faces[1]);
                        break;
                    }
                }
            }
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setTrackResult(FaceTrackResult trackResult) {
        this.trackResult = trackResult;
    }

    public void addAnimation(AnimationInfo animation) {
        if (animations == null) {
            animations = new ArrayList<>();
        }
        animations.add(animation);
    }

    public void clearAnimations() {
        if (animations != null) {
            animations.clear();
        }
    }
}
