/*
 * Records one video at a time through the shared TextureMovieEncoder and drives a progress count
 * on the attached view. startRecording picks a timestamped path in the media folder, validates the
 * encoder config, starts the encoder, switches the view to the recording state and begins the
 * progress ticks. stopRecording stops the ticks, and when the encoder finishes it measures the
 * length and, after a delay, hands the path to the callback, or deletes the file when there is no
 * callback.
 */
package com.cynotro.rokk.homepage.record;

import android.os.Handler;
import android.os.Message;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.WeakHandler;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.encode.EncoderConfig;
import com.cynotro.rokk.tool.encode.TextureMovieEncoder;

public class VideoRecorder {

    private RecordStateListener view;

    private String videoPath;

    private long startTime;
    private long totalLength = 0;

    /** <------------------------ 录制控制 ---------------------------> **/
    private boolean recording = false;
    private int status = 0;

    /** <------------------------ 进度条相关 ---------------------------> **/
    private static final int MSG_PROGRESS = 0;
    public static final int MIN_DURATION_MS = 1000;
    public static final int WARN_DURATION_MS = 3000;
    public static final int MAX_DURATION_MS = 15000;
    private static final int RETRY_COUNT = 3;

    private Handler.Callback progressCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_PROGRESS) {
                // Pending ticks are cleared first, so only one chain of ticks stays alive.
                handler.removeMessages(MSG_PROGRESS);

                if(view != null) {
                    // The count is in tenths of a percent of MAX_DURATION_MS: after 7500 ms it is
                    // 1000*7500/15000 = 500, and at 15000 ms it is 1000.
                    long percent = 1000 * (System.currentTimeMillis() - startTime) / MAX_DURATION_MS ;
                    view.onCountChanged((int) percent);
                    // 移动进度条
                    if(recording) {
                        // Ticks repeat every 60 ms only while recording is true.
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 60);
                    }
                }
            }

            return true;
        }
    };

    private Handler handler = new WeakHandler(progressCallback);

    public void reset() {
        totalLength = 0L;
        startTime = 0L;
        videoPath = null;
    }

    public void setView(RecordStateListener view) {
        this.view = view;
    }

    public interface RecordFinishCallback {
        public void onFinished(String videoPath, long duration);
    }

    public void stopRecording(final String musicPath, final RecordFinishCallback callback) {
        // Without an active recording the call is logged and ignored, and the callback is not
        // invoked.
        if(!recording) {
            Logger.logWarning("It's not recording now!");
            return;
        }

        // Progress ticks stop at once, before the encoder has finished.
        handler.removeMessages(MSG_PROGRESS);

        TextureMovieEncoder.getInstance().stopRecording(new TextureMovieEncoder.FinishListener() {
            @Override
            public void onFinish() {
                // Length runs to the encoder's finish; for example, a start at 1000 and a finish
                // at 6200 give 5200 ms.
                totalLength = System.currentTimeMillis() - startTime;
                Logger.logDebug("mTotalVideoLength=" + totalLength);

                recording = false;

                // The result arrives 800 ms later on the UI handler; with a null callback the file
                // is deleted, which is how cancelRecording discards a take.
                BaseActivity.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) {
                            callback.onFinished(videoPath, totalLength);
                        } else {
                            FileUtil.deleteFile(videoPath);
                        }
                    }
                }, 800);
            }
        });
    }

    public boolean startRecording(EncoderConfig mEncoderConfig) {
        // 创建视频文件路径
        videoPath = CachePaths.getMediaDir() + "/Rokk_" + TimeUtils.formatTimestamp(System.currentTimeMillis()) + "_" + RandomUtil.nextIntInRange(1000, 9999) + ".mp4";
        // Each take gets a new path, Rokk_ plus a timestamp and a random number between 1000 and
        // 9999, and its parent folders are created first.
        FileUtil.createParentDirs(videoPath);
        Logger.logDebug("mVideoPath=" + videoPath);

        mEncoderConfig.setOutputPath(videoPath);
        // An invalid config returns false before the encoder, state or timer change, though the
        // new path is already stored.
        if (!mEncoderConfig.isValid()) {
            return false;
        }

        TextureMovieEncoder.getInstance().startRecording(mEncoderConfig);

        // 初始化状态
        recording = true;
        // Requires setView to have been called beforehand.
        view.onViewStateChanged(RecordFragment.ViewState.RECORDING);

        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 100);

        // The first tick fires 100 ms after being scheduled, so it reads this startTime.
        startTime = System.currentTimeMillis();

        return true;
    }
}
