/*
 * Draws the effects list of FaceEffectManager on each render call, through one shared
 * FaceOverlayRenderer for every 2D sticker and a ModelRenderer for the 3D ones. render first
 * reports face actions, when there are faces and stickers. It then binds the tracker to each
 * sticker, takes the sticker's current frame and draws it once full-frame for a scene sticker, or
 * once per matching face otherwise. The 3D models are drawn last and only when faces are present.
 * setFaceTracker hands the same tracker to ModelRenderer, and the stored scale is passed to both
 * renderers on each draw.
 */
package com.cynotro.facear.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cynotro.facear.animation.ImageAnimation;
import com.cynotro.facear.mask.FaceOverlayRenderer;
import com.cynotro.facear.tracker.FaceTrackResult;
import com.cynotro.facear.tracker.OnFaceTrackListener;
import com.cynotro.rokk.datatype.AnimationInfo;
import com.sensetime.stmobile.model.STMobile106;

/**
 * Draws the mask's stickers: scene stickers (type 1) over the whole frame, point stickers (type 2)
 * at a landmark of each face they belong to, and 3D models (type 4) through ModelRenderer.
 */
public class FaceEffectRenderer extends FaceEffectManager {
    /**
     * One overlay serves every sticker and face, so drawSticker sets all of its per-draw state
     * before each draw.
     */
    private FaceOverlayRenderer overlay;
    private ModelRenderer modelRenderer;
    private OnFaceTrackListener faceTrackListener;
    /**
     * Passed to the overlay and to the model renderer on every draw.
     */
    private float scale = 1.0f;

    public FaceEffectRenderer(Context context) {
        overlay = new FaceOverlayRenderer(context);
        modelRenderer = new ModelRenderer(context);
    }

    public void setFaceTrackListener(OnFaceTrackListener listener) {
        faceTrackListener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSize(int width, int height) {
        modelRenderer.setViewSize(width, height);
    }

    @Override
    public void setFaceTracker(FaceTrackResult faceTracker) {
        super.setFaceTracker(faceTracker);
        modelRenderer.setFaceTracker(faceTracker);
    }

    /**
     * 3D sticker; its model loads on first draw.
     */
    public void addAnimation(AnimationInfo animation) {
        modelRenderer.addAnimation(animation);
    }

    /**
     * Drops the 3D stickers; clearEffects drops the 2D ones.
     */
    public void reset() {
        modelRenderer.clear();
    }

    public void release() {
        clearEffects();
        reset();
        // Deletes only the overlay's program, so it must run on the GL thread that built the
        // overlay.
        GLES20.glDeleteProgram(overlay.programId);
    }

    @Override
    public void render() {
        // Without a tracker, neither scene stickers nor models are drawn.
        if (faceTracker == null) {
            return;
        }
        boolean hasFaces = faceTracker.faces != null && faceTracker.faces.length > 0;
        // Actions are reported before drawing, and only when faces and stickers both exist.
        if (hasFaces && !effects.isEmpty()) {
            reportFaceActions();
        }
        for (ImageAnimation sticker : effects) {
            // One frame per sticker and render, whatever the number of faces it is drawn on.
            sticker.bindTracker(faceTracker);
            Bitmap bitmap = sticker.getCurrentFrame();
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            // Scene stickers are drawn even without a face; other stickers need faces and are
            // drawn on every face when faceIndex is -1, otherwise only on the face at that index.
            if (sticker.getType() == AnimationInfo.TYPE_ANIM_SCENE) {
                drawSticker(sticker, bitmap, null);
            } else if (hasFaces) {
                int faceIndex = sticker.animationInfo.faceIndex;
                for (int i = 0; i < faceTracker.faces.length; i++) {
                    if (faceTracker.faces[i] != null && (faceIndex == -1 || faceIndex == i)) {
                        drawSticker(sticker, bitmap, faceTracker.faces[i]);
                    }
                }
            }
        }
        // Models are drawn after every 2D sticker, and only when faces exist.
        if (hasFaces) {
            modelRenderer.setScale(scale);
            modelRenderer.draw();
        }
    }

    /**
     * A null face draws the sticker as a fixed full-frame quad.
     */
    private void drawSticker(ImageAnimation sticker, Bitmap bitmap, STMobile106 face) {
        overlay.renderMode = face == null ? 1 : 0;
        overlay.trackingState = face == null ? 1 : 0;
        overlay.pointIndex = sticker.getPointIndex();
        overlay.setInputBitmap(bitmap);
        overlay.setScale(scale);
        // Width and height are passed swapped for the portrait frame: a tracker frame of 1280x720
        // reaches the overlay as 720 wide and 1280 high.
        overlay.setFrameData(faceTracker.rotation, faceTracker.height, faceTracker.width, face,
                faceTracker.mirrored, faceTracker.offsetY, faceTracker.offsetX);
        overlay.setScreenSize(faceTracker.height, faceTracker.width);
        overlay.updateFromTracker(sticker.getScale(), sticker.getPosition());
        overlay.draw();
    }

    private void reportFaceActions() {
        if (faceTrackListener == null) {
            return;
        }
        // Each check fires its own action, so a single frame can report up to three actions.
        if (faceTracker.anyMouthOpen()) {
            faceTrackListener.onFaceAction(OnFaceTrackListener.FaceActionType.OPEN_MOUTH);
        }
        if (faceTracker.hasWideOpenEyes()) {
            faceTrackListener.onFaceAction(OnFaceTrackListener.FaceActionType.LIFT_EYE_BROWS);
        }
        if (faceTracker.hasBlinked()) {
            faceTrackListener.onFaceAction(OnFaceTrackListener.FaceActionType.BLINK_EYE);
        }
    }
}
