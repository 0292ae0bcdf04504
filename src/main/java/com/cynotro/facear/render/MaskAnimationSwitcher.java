/*
 * Draws bitmap frames of mask stickers onto tracked faces, using the tracker and effect maps
 * inherited from FaceEffectManager. Stickers under key -1 are common to every face; those under a
 * face index apply to that face only. Each group keeps a flag list and an index list whose element
 * 0 records whether the switch condition has been met and which sticker is showing. The group
 * advances when a condition that held stops holding. render also reports mouth, eyebrow and blink
 * actions to the listener.
 */
package com.cynotro.facear.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynotro.common.debug.Logger;
import com.cynotro.facear.animation.ImageAnimation;
import com.cynotro.facear.mask.MaskRenderer;
import com.cynotro.facear.tracker.OnFaceTrackListener;
import com.sensetime.stmobile.model.STMobile106;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MaskAnimationSwitcher extends FaceEffectManager {
	private MaskRenderer renderer;
	private float scale = 1;
	private Random random;
	private List<Boolean> lastSwitchFlags = new ArrayList<>();
	private List<Integer> lastIndexes = null;
	/**
	 * lastAnimationIndex changes only on frames that exit early for lack of faces or effects.
	 * curAnimationIndex persists across frames.
	 */
	private int curAnimationIndex = 0;
	private int lastAnimationIndex = 0;
	private OnFaceTrackListener faceTrackListener;

	public MaskAnimationSwitcher(Context context) {
		renderer = new MaskRenderer(context);
		random = new Random();
	}

	/**
	 * Binds the tracker before reading the frame so the animation can follow it. The bitmap is
	 * drawn only if the sticker targets every face (-1) or the given index, and only if a frame
	 * exists.
	 */
	private void renderFrame(ImageAnimation sticker, STMobile106 face, int index) {
		sticker.bindTracker(faceTracker);
		Bitmap bm = sticker.getCurrentFrame();
		if (sticker.animationInfo.faceIndex == -1 || sticker.animationInfo.faceIndex == index) { //如果贴纸设置了作用的人脸
			if (bm != null) {
				renderer.setInputBitmap(bm);
				renderer.setScale(scale);
				renderer.setFrameData(faceTracker.rotation, faceTracker.height, faceTracker.width, face, faceTracker.mirrored,
						faceTracker.offsetY, faceTracker.offsetX);
				renderer.draw();
			}
		}
	}

	/**
	 * Switch condition codes (AnimationInfo.ANIM_SWITCH_CONDITION_*): 1 is mouth open, 6 and 7 are
	 * head turns, read mirrored as ImageAnimation does (6 checks turned right, 7 turned left), 9 is
	 * shaking. Any other code keeps curIndex unchanged.
	 */
	private int pickAnimationIndex(List<Boolean> flags, List<Integer> indexes, int switchCondition, int size, int curIndex, int faceIndex) {
		int index = curIndex;
		switch (switchCondition) {
			case 7:
				index = pickIndex(flags, indexes, size, curIndex, faceIndex, faceTracker.isHeadTurnedLeft(faceIndex));
				break;
			case 6:
				index = pickIndex(flags, indexes, size, curIndex, faceIndex, faceTracker.isHeadTurnedRight(faceIndex));
				break;
			case 1:
				index = pickIndex(flags, indexes, size, curIndex, faceIndex, faceTracker.isMouthOpen(faceIndex));
				break;
			case 9:
				index = pickIndex(flags, indexes, size, curIndex, faceIndex, faceTracker.anyShaking());
				break;
			default:
				break;
		}
		return index;
	}

	/**
	 * Switches on release: a true condition only sets the flag, and the next false frame advances.
	 * For example, with 3 stickers, current index 2 and the flag set, a false condition gives
	 * (2+1)%3 = 0 and clears the flag. With 4 or more stickers a random index different from the
	 * current one is drawn instead. The new index is stored in indexes and in the face's entry of
	 * groupSwitchIndices.
	 */
	private int pickIndex(List<Boolean> flags, List<Integer> indexes, int size, int curIndex, int faceIndex, boolean condition) {
		boolean alreadySwitched = flags.get(0);
		if (condition) { //操作满足贴纸切换条件
			flags.set(0, true); //记录操作已引起切换
		} else if (alreadySwitched) { //第一次不满足
			int index = curIndex;
			if (size < 4) { //贴纸少于4组时顺序切换
				index = (index + 1) % size;
				flags.set(0, false);
			} else {
				index = random.nextInt(size); //随机切换
				while (index == curIndex) { //避免与前一个贴纸一样
					index = random.nextInt(size);
				}
				flags.set(0, false);
			}
			indexes.set(0, index);
			groupSwitchIndices.get(faceIndex).set(0, index);
			curIndex = index;
		}
		return curIndex;
	}

	@Override
	public void clearEffects() {
		super.clearEffects();
		if (lastSwitchFlags != null) {
			lastSwitchFlags.clear();
		}
		if (lastIndexes != null) {
			lastIndexes.clear();
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setFaceTrackListener(OnFaceTrackListener faceTrackListener) {
		this.faceTrackListener = faceTrackListener;
	}

	@Override
	public void render() {
		if (faceTracker == null || faceTracker.faces == null || faceTracker.faces.length <= 0 ||
				effects == null || effects.size() <= 0 || effectsByFace == null || effectsByFace.isEmpty()) {
			// Remembering the index on a frame with nothing to draw means the next random pick for
			// the common group has to differ from it.
			lastAnimationIndex = curAnimationIndex;
			return;
		}
		STMobile106[] faces = faceTracker.faces;
		int count = faceTracker.faces.length;
		List<ImageAnimation> commonStickers = null;
		if (effectsByFace.containsKey(-1) && effectsByFace.get(-1).containsKey(0)) {
			commonStickers = effectsByFace.get(-1).get(0);
		}
		if (groupFlags != null && groupFlags.containsKey(-1)) {
			lastSwitchFlags = groupFlags.get(-1);
		}
		if (groupSwitchIndices != null && groupSwitchIndices.containsKey(-1)) {
			lastIndexes = groupSwitchIndices.get(-1);
		}
		for (int i = 0; i < count; i++) {
			if (faces[i] != null) {
				if (faceTrackListener != null) {
					// These checks cover all faces but sit inside the loop, so each action is
					// reported once per non-null face on each frame.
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
				//公共贴纸
				if (commonStickers != null && !commonStickers.isEmpty()) {
					if (commonStickers.get(0).animationInfo.switchCondition == 8) {
						// 只有一个贴纸时无法换成不同的下标
						while (curAnimationIndex == lastAnimationIndex && commonStickers.size() > 1) {
							curAnimationIndex = random.nextInt(commonStickers.size());
						}
						Logger.logDebug("mCurAnimationIndex2 = " + curAnimationIndex + "  mLastAnimationIndex2 = " + lastAnimationIndex);
					} else {
						// For other conditions, the common group resumes from the index stored in
						// its switch list.
						if (lastIndexes.size() > 0) {
							curAnimationIndex = lastIndexes.get(0);//取出switch index
						}
					}
					int switchCondition = commonStickers.get(0).animationInfo.switchCondition;
					renderFrame(commonStickers.get(pickAnimationIndex(lastSwitchFlags, lastIndexes, switchCondition, commonStickers.size(), curAnimationIndex, -1)), faces[i], -1);
				}
				//人脸贴纸
				if (effectsByFace.containsKey(i) && effectsByFace.get(i).containsKey(0)) {
					List<ImageAnimation> stickers = effectsByFace.get(i).get(0);
					// An empty sticker list for this face skips only that face's own stickers; the
					// common stickers above are already drawn.
					if (stickers == null || stickers.isEmpty()) continue;
					List<Boolean> groupSwitchFlags = groupFlags.get(i);
					List<Integer> groupSwitchIndices = MaskAnimationSwitcher.this.groupSwitchIndices.get(i);
					int curIndex = MaskAnimationSwitcher.this.groupSwitchIndices.get(i).get(0);
					int switchCondition = stickers.get(0).animationInfo.switchCondition;
					int index = pickAnimationIndex(groupSwitchFlags, groupSwitchIndices, switchCondition, stickers.size(), curIndex, i);
					renderFrame(stickers.get(index), faces[i], i);
				}
			}
		}
	}
}
