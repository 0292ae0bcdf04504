/*
 * Reports progress toward a fixed duration, 30 seconds by default. start records the start time
 * and posts a tick. Each tick measures the elapsed time and, while running and short of the
 * duration, reschedules itself 50 ms later. It then passes the fraction and the elapsed
 * milliseconds to the listener. reset stops the ticking, and release also drops the listener.
 */
package com.cynotro.rokk.videochat;

import android.os.Handler;
import android.os.Message;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.WeakHandler;

public class ProgressTimer {

    private static final int MSG_TICK = 0;

    private long mStartTime;
    private long mElapsed;
    private int mDuration = 30 * 1000;
    private ProgressListener mListener;
    /**
     * Stays true after the duration ends; only reset clears it. start does nothing while it is
     * true.
     */
    private boolean mRunning = false;

    public interface ProgressListener {
        void onProgress(float percent, long elapsed);

        void onFinish();
    }

    /**
     * 重置计时器状态：停止
     */
    public void reset() {
        mRunning = false;
        mStartTime = 0;

        mHandler.removeMessages(MSG_TICK);
    }

    public void setDuration(int duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException("倒计时长应大于0");
        }
        mDuration = duration;
    }

    public void setListener(ProgressListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mRunning) {
            Logger.logDebug("It's being chatting");
            return;
        }
        mStartTime = System.currentTimeMillis();
        mRunning = true;

        mHandler.sendEmptyMessage(MSG_TICK);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    mHandler.removeMessages(MSG_TICK);

                    mElapsed = System.currentTimeMillis() - mStartTime;
                    if (mRunning && mElapsed < mDuration) {
                        mHandler.sendEmptyMessageDelayed(MSG_TICK, 50);
                    }

                    // For a 30000 ms duration, 15000 ms elapsed gives 0.5. The last tick can
                    // exceed 1, e.g. 30020 ms gives about 1.0007.
                    float percent = mElapsed * 1.0f / mDuration;
                    if (mListener != null) {
                        mListener.onProgress(percent, mElapsed);
                        // onFinish runs on the tick that reaches the duration, and that tick
                        // schedules no successor.
                        if (mElapsed >= mDuration) {
                            mListener.onFinish();
                        }
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Declared after mCallback, so the callback already exists when the handler is built.
     */
    private Handler mHandler = new WeakHandler(mCallback);
}
