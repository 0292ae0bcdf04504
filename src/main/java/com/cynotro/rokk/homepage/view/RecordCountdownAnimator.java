/*
 * Plays a 55-frame countdown from mipmap resources "record_count_1" to "record_count_55" centred
 * in a caller-supplied FrameLayout, then tells a CountdownListener whether it finished or was
 * cancelled. start installs the overlay and schedules a finish message on a WeakHandler; cancel
 * stops the frames and posts the cancel message instead. Both messages run the same cleanup
 * through handlerCallback, which hides the container, notifies the listener and then calls reset,
 * so start must be called again with a container before the next countdown.
 */
package com.cynotro.rokk.homepage.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.WeakHandler;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.frame.BaseActivity;

/**
 * 主页"点击拍摄按钮"的倒计时动画
 */
public class RecordCountdownAnimator {

    private FrameLayout containerView;
    private ImageView countdownImage;

    private WeakHandler handler;
    /**
     * Message startWhat is the cancel path and finishWhat the normal end; either one removes the
     * image, hides the container and clears all state.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case startWhat:
                    containerView.removeView(countdownImage);
                    containerView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    // The listener is called before reset, so it still sees this object before its
                    // fields are cleared.
                    reset();
                    break;
                case finishWhat:
                    containerView.removeView(countdownImage);
                    containerView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onFinished();
                    }
                    reset();
                    break;
            }
            return true;
        }
    };

    private AnimationDrawable frameAnimation;
    private CountdownListener listener;


    /**
     * Message codes for the handler: startWhat is posted by cancel, finishWhat is scheduled by
     * showCountdown.
     */
    private final int startWhat = 1;
    private final int finishWhat = 2;

    private void showCountdown() {
        // After reset the image is null, so each start builds a new image and adds it to the
        // container with a translucent black background.
        if (countdownImage == null) {
            countdownImage = new ImageView(AppContextHolder.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            containerView.setVisibility(View.VISIBLE);
            // Any earlier children of the container are cleared, so the countdown image is its
            // only child.
            containerView.removeAllViews();
            containerView.addView(countdownImage, lp);
            containerView.setBackgroundColor(0x33000000);
        }

        // A finish message pending from an earlier run is removed before the handler is replaced.
        if (handler != null) {
            handler.removeMessages(finishWhat);
        }
        handler = new WeakHandler(handlerCallback);
        frameAnimation = new AnimationDrawable();

        int duration;
        // Frames 1 to 46 last 55 ms and frames 47 to 55 last 30 ms, so the whole sequence takes 46
        // × 55 + 9 × 30 = 2800 ms.
        for (int i = 1; i <= 55; ++i) {
            int id = BaseActivity.getTopActivity().getResources().getIdentifier("record_count_" + i, "mipmap",
                    BaseActivity.getTopActivity().getPackageName());
            Drawable frame = ResourceUtil.getDrawable(id);
            // Resources are looked up by name in the package of the activity on top, so an
            // activity must be in front when the countdown starts.
            if (i > 46) {
                duration = 30;
            } else {
                duration = 55;
            }

            frameAnimation.addFrame(frame, duration);
        }
        frameAnimation.setOneShot(true);
        countdownImage.setImageDrawable(frameAnimation);
        frameAnimation.start();

        // The finish callback is timed separately from the frames, at 2715 ms after start.
        handler.sendEmptyMessageDelayed(finishWhat, 2715);
    }

    /**
     * Does nothing before a countdown starts or after reset.
     */
    public void cancel() {
        if (frameAnimation != null) {
            if (frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            // Removing the finish message first makes sure only the cancel callback fires.
            handler.removeMessages(finishWhat);
            handler.obtainMessage(startWhat).sendToTarget();
        }
    }

    public void start(FrameLayout container) {
        if (container == null) {
            throw new IllegalArgumentException("container view can not be null!");
        }

        // 拦截容器的点击事件
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Stored before showCountdown, which adds the image to this container; the empty click
        // listener set above keeps taps from reaching views behind the overlay.
        containerView = container;
        showCountdown();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return frameAnimation != null && frameAnimation.isRunning();
    }

    /**
     * Clears all pending messages and drops the container, image and animation, so isRunning is
     * false and cancel does nothing until the next start.
     */
    public void reset() {
        containerView = null;
        countdownImage = null;
        frameAnimation = null;
        handler.removeCallbacksAndMessages(null);
    }

    public interface CountdownListener {
        void onFinished();
        void onCancelled();
    }
}
