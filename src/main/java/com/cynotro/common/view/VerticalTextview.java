/*
 * Cycles a list of strings through a TextSwitcher one at a time with a vertical slide. setAnimTime
 * installs the view factory and the slide animations, setTextList loads the strings, and
 * startScrolling begins a message loop in which each MSG_SCROLL shows the next string and reposts
 * itself after stillTime. Setting plain text through setText clears the list and stops the loop,
 * while the loop itself bypasses that override. The styling setters only reach TextViews that
 * makeView creates later, so they must be called before setAnimTime.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.WeakHandler;

import java.util.ArrayList;

public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context context;

    private ArrayList<String> textList;
    // 要显示的文字大小
    private float textSize = 16.0f;
    // 要显示的文字的四周填充大小
    private int padding = 5;
    // 要显示的文字的颜色
    private int textColor = Color.BLACK;
    // 要显示的文字的对齐方式
    private int gravity = Gravity.CENTER;

    /**
     * -1 means nothing from the list has been shown yet, so the first tick shows index 0.
     */
    private int currentIndex = -1;

    /**
     * 文字的切换时间
     */
    private long animTime = 600L;

    /**
     * 文字的停留时间
     */
    private long stillTime = 2000L;

    private static final int MSG_SCROLL = 0;

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL:
                    // Removing queued ticks first keeps a single pending MSG_SCROLL, so repeated
                    // startScrolling calls don't run parallel loops.
                    handler.removeMessages(MSG_SCROLL);
                    if (textList.size() > 0) {
                        // Wraps around: with three strings, index 2 goes back to 0.
                        currentIndex = (currentIndex + 1) % textList.size();
                        // super.setText is called so that the overridden setText doesn't clear the
                        // list and stop the loop on each step.
                        VerticalTextview.super.setText(textList.get(currentIndex));
                    }
                    // The loop keeps ticking even with an empty list, showing nothing new until
                    // strings are set.
                    handler.sendEmptyMessageDelayed(MSG_SCROLL, stillTime);
                    break;
                default:
                    break;
            }

            return true;
        }
    };
    private Handler handler = new WeakHandler(callback);

    private OnItemClickListener onItemClickListener;

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        textList = new ArrayList<>();
    }

    public void startScrolling() {
        if (getVisibility() == View.VISIBLE) {
            // Sends without delay so the first string appears at once; if the view is not VISIBLE
            // nothing starts, and a later call is needed.
            handler.sendEmptyMessage(MSG_SCROLL);
        } else {
            Logger.logDebug("View is not visible");
        }
    }

    public void stopScrolling() {
        handler.removeMessages(MSG_SCROLL);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        tv.setGravity(gravity);
        tv.setMaxLines(1);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(textColor);
        // Size is applied in pixels, so setTextSize takes a pixel value, not sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setClickable(true);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Before the first tick, or with an empty list, the click reports position 0.
                    if (textList.size() > 0 && currentIndex != -1) {
                        onItemClickListener.onItemClick(v, currentIndex);
                    } else {
                        onItemClickListener.onItemClick(v, 0);
                    }
                }
            }
        });
        return tv;
    }

    public void setAnimTime(long durMillis) {
        this.animTime = durMillis;
        // Registers makeView as the factory, which the switcher needs before any text is set, then
        // builds the in and out animations from durMillis.
        setFactory(this);

        // 动画 从下滚动到当前
        TranslateAnimation rollInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, durMillis, Animation.ABSOLUTE,
                0.0f);
        rollInAnim.setDuration(durMillis);
        rollInAnim.setInterpolator(new AccelerateInterpolator());
        // 动画 从当前滚动到上方
        TranslateAnimation rollOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -durMillis);
        rollOutAnim.setDuration(durMillis);
        rollOutAnim.setInterpolator(new AccelerateInterpolator());

        setInAnimation(rollInAnim);
        setOutAnimation(rollOutAnim);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setText(@StringRes int resid) {
        setText(getContext().getResources().getText(resid));
    }

    @Override
    public void setText(CharSequence text) {
        textList.clear();
        stopScrolling();
        super.setText(text);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextGravity(int textGravity) {
        this.gravity = textGravity;
    }

    /**
     * The given strings are copied in, so later changes to the caller's list don't affect the
     * rotation; the index reset makes the next tick start at the first string.
     */
    public void setTextList(ArrayList<String> textList) {
        this.textList.clear();
        this.textList.addAll(textList);
        currentIndex = -1;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextStillTime(long durMillis) {
        this.stillTime = durMillis;
    }

    public interface OnItemClickListener {
        void onItemClick(View vew, int currentItemPosition);
    }
}
