/*
 * Shows a view briefly as a banner that slides up and back down. slideIn moves the view from one
 * view height below its place into position over 500 ms. Its end callback starts slideOut, which
 * waits 2 seconds, slides the view back down over 500 ms and then hides it with GONE.
 */
package com.cynotro.rokk.tool.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimationUtil {

	public static void slideIn(final View view) {
		// The offset is read from getHeight(), which is 0 before layout, and then the view appears
		// with no slide. With a height of 120 the view starts 120 px below its place.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				view.getHeight(), 0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view becomes visible only when the animation starts, so a hidden view can be
				// passed in.
				view.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				slideOut(view);
			}
		});

		view.startAnimation(translateAnimation);
	}

	public static void slideOut(final View view) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				0, view.getHeight());
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set at the end because, without fillAfter, the view would otherwise snap
				// back into place.
				view.setVisibility(View.GONE);
			}
		});
		// The 2000 ms offset keeps the view on screen between the two slides, so one cycle lasts
		// about 3 seconds.
		translateAnimation.setStartOffset(2 * 1000);
		view.startAnimation(translateAnimation);
	}
}
