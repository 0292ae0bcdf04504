/*
 * Wraps View, TextView, Animator and Window calls in API-level checks, using the newer call where
 * the platform has it and an older call or nothing otherwise. It also reads the current locale,
 * sets system UI flags for a translucent status bar, full screen and screen-on, and adjusts
 * margins. Holds no state, and the window helpers start from the current flags, adding or clearing
 * bits rather than replacing them.
 */
package com.cynotro.common.util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotro.common.R;
import com.cynotro.common.debug.Logger;

import java.util.Locale;

public class ViewUtil {

	/**
	 * Returns the maximum number of lines this TextView shows.
	 *
	 * return the max number of lines, or the given maxLine if the API doesn't have this method.
	 */
	@SuppressLint("NewApi")
	public static int getMaxLines(TextView view, int maxLine) {
		// getMethod throws NoSuchMethodException instead of returning null, so on platforms
		// without getMaxLines the catch path returns the given maxLine unchanged.
		try {
			if (TextView.class.getMethod("getMaxLines") != null) {
				maxLine = view.getMaxLines();
			}
		} catch (NoSuchMethodException e) {
			Logger.logException(e);
		}
		return maxLine;
	}

   public static Locale getLocale(Context context) {
        Locale locale;
		// On API 24 and above, the first entry of the locale list, the user's top preference, is
		// used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = context.getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = context.getResources().getConfiguration().locale;
		}
        return locale;
    }

	public static String getLanguage(Context context) {
		return getLocale(context).getLanguage();
    }

	public static String getCountry(Context context) {
		return getLocale(context).getCountry();
	}

	public static void pauseAnimator(Animator animator) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Below API 19 there is no pause, so the animator is ended at its final value and a
			// later startAnimator begins again from the start.
			animator.pause();
		} else {
			animator.end();
		}
	}

	public static void startAnimator(Animator animator) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// resume continues from the paused point, while start would restart from the
			// beginning.
			if (animator.isPaused()) {
				animator.resume();
			} else {
				animator.start();
			}
		} else {
			animator.start();
		}
	}

	@SuppressLint("NewApi")
	public static void postInvalidate(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Schedules the redraw for the next animation frame rather than as soon as possible.
			view.postInvalidateOnAnimation();
		} else {
			view.postInvalidate();
		}
	}

  public static void setViewAlpha(View view, float alpha) {
        // Below API 14 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setAlpha(alpha);
        }
    }

    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        if (view != null) {
            // A null view is ignored; the drawable is built without Resources, so it does not take
            // its target density from the display.
            Drawable drawable = new BitmapDrawable(bitmap);
            setBackground(view, drawable);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @SuppressLint("NewApi")
    public static void setScrollBarSize(AbsListView view, int size) {
        // Below API 16 the scrollbar size is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setScrollBarSize(size);
        }
    }

    @SuppressLint("NewApi")
    public static void removeRule(RelativeLayout.LayoutParams layoutParams, int rule) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(rule);
        } else {
            // Below API 17, setting the rule's anchor to 0 clears it, which has the same effect as
            // removal.
            layoutParams.addRule(rule, 0);
        }
    }

    /**
     * Drawable resource ids, where x is start (left), y is top,
     * z is end (right) and w is bottom.
     */
    @SuppressLint("NewApi")
    public static void setCompoundDrawables(TextView textView, int x, int y, int z, int w) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The relative form puts x at start and z at end, which swap sides in right-to-left
            // layouts; the fallback always uses left and right.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(x, y, z, w);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(x, y, z, w);
        }
    }

	/**
	 * 设置沉浸式状态栏效果（透明状态栏）
	 * false 表示设置失败，true 表示设置成功。
	 */
	public static boolean setTranslucentStatusBar(final Activity activity) {
		// Below API 16 nothing is changed and false is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return false;
		}

		Window window = activity.getWindow();
		// Starting from the current flags keeps those already set.
		int systemUiVisibility = window.getDecorView().getSystemUiVisibility();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On API 23 and above the status bar is made translucent, and the light-status-bar
				// flag asks for dark icons.
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				window.getDecorView().setSystemUiVisibility(systemUiVisibility);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// On API 21 and 22 the status bar gets a fixed semi-transparent black color
				// instead.
				window.setStatusBarColor(ResourceUtil.getColor(R.color.thirty_percent_transparency_black));
			}
		}
		// Layout-fullscreen with layout-stable lets content draw under the status bar while insets
		// stay steady as bars show or hide.
		systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		// On API 23 and above, this second call repeats the earlier flags plus the layout ones.
		window.getDecorView().setSystemUiVisibility(systemUiVisibility);

		return true;
	}

	/**
	 * 切换全屏模式
	 * false 表示设置失败，true 表示设置成功。
	 */
	public static boolean setFullScreen(final Activity activity, boolean fullScreen) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return false;
		}

		Window window = activity.getWindow();
		int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
		if (fullScreen) {
			// Only the fullscreen bit is toggled; other flags are kept.
			systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			systemUiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// The hide-navigation flags are only ever added here, so turning full screen off leaves
		// them in place.
		if (!ScreenUtils.hasNavigationBar()) {
			// 在手机无导航栏时再去掩藏导航栏
			systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}

		window.getDecorView().setSystemUiVisibility(systemUiVisibility);

		return true;
	}

	/**
	 * 屏幕常亮
	 */
	public static boolean setKeepScreenOn(final Activity activity, boolean keepScreenOn) {
		Window window = activity.getWindow();
		if (keepScreenOn) {
			// The attributes object is changed in place and takes effect only when passed back to
			// setAttributes below.
			window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		} else {
			window.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}

		window.setAttributes(window.getAttributes());
		return true;
	}

	/**
	 * Layout margin helpers; views without margin layout params are left as they are.
	 */
	public static void setBottomMargin(View view, int bottom) {
		// A null getLayoutParams also fails the instanceof test, so such views are untouched.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).bottomMargin = bottom;
			// setLayoutParams is needed so the changed margin triggers a new layout.
			view.setLayoutParams(params);
		}
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
			view.setLayoutParams(params);
		}
	}
}
