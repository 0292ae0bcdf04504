/*
 * Gives the recording screen one entry point for the face tracker, video and GIF recording, photos
 * and background music. Mask, filter, beauty and camera settings go straight to the shared
 * FaceTrackerManager, with face tracking turned off when no mask or the mask with ID "0" is set.
 * Video recording starts VideoRecorder with the tracker's encoder config and only then flags the
 * tracker and starts music; finishing clears the flag, stops the recorder and pauses the music.
 * The music path kept by setMusic or playDefaultMusic is reused by startRecording, resumeMusic and
 * finishRecording.
 */
package com.cynotro.rokk.homepage.record;

import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.facear.filter.BeautyCombineFilter;
import com.cynotro.facear.filter.BeautyFaceShapeFilter;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.tracker.FaceTrackStateListener;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;
import com.cynotro.rokk.tool.encode.EncoderConfig;
import com.cynotro.rokk.tool.encode.GifRecorder;
import com.cynotro.rokk.tool.encoder.util.SaveCallback;

/**
 * 录视频的管理类
 */

public class RecordPresenter {

    private FaceTrackerManager tracker;
    private VideoRecorder recordController;
    private AudioRecorderHelper audioRecorder;

    /**
     * Last mask passed to setMask; applyMaskState and playDefaultMusic read it.
     */
    private MaskInfo currentMask;
    /**
     * Handed to VideoRecorder.stopRecording when hasMusic is true; playDefaultMusic overwrites it
     * with the mask's default music.
     */
    private String musicPath;

    private AudioRecorderHelper getAudioRecorder() {
        if(audioRecorder == null) {
            audioRecorder = new AudioRecorderHelper();
        }

        return audioRecorder;
    }

    private VideoRecorder getRecordController() {
        if(recordController == null) {
            recordController = new VideoRecorder();
        }

        return recordController;
    }

    public RecordPresenter() {
        tracker = FaceTrackerManager.getInstance();
    }

    public void applyMaskState() {
        // Tracking is resumed before the switch is set; a null currentMask or ID "0" turns face
        // tracking off.
        tracker.resumeTracking();

        // 如果未选中"无"
        if (currentMask == null || currentMask.maskID.equals("0")) {
            tracker.setFaceTracking(false);
        } else {
            tracker.setFaceTracking(true);
        }
    }

    public void setFilterParams(float x, float y) {
        tracker.setFocusPoint(x, y);
    }

    public void setSkinLevel(BeautyCombineFilter.SkinLevel skinLevel) {
        tracker.setSkinLevel(skinLevel);
    }

    public void setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel level) {
        tracker.setFaceShapeLevel(level);
    }

    public void setFilterType(final ImageFilterType imageFilterType) {
        tracker.setFilterType(imageFilterType);
    }

    public void setTrackerCallback(FaceTrackStateListener callback) {
        tracker.setTrackListener(callback);
    }

    /**
     * The default filter name from RendererPreference goes through ImageFilterType.valueOf, which
     * throws for a name that is not a constant of the enum.
     */
    public void setMask(MaskInfo maskInfo) {
        currentMask = maskInfo;
        if (maskInfo == null) {
            tracker.clearMask();
        } else {
            // A mask without a filter of its own keeps the filter the user chose
            tracker.setMask(maskInfo, ImageFilterType.valueOf(RendererPreference.getDefaultFilter()));
        }

        // 如果未选中"无"
        if (maskInfo == null || maskInfo.maskID.equals("0")) {
            tracker.setFaceTracking(false);
        } else {
            tracker.setFaceTracking(true);
        }
    }

    public void startGifRecording(RecordStateListener listener) {
        // The tracker's GIF capture flag is set before GifRecorder starts, and finishGifRecording
        // clears it before stopping.
        tracker.setGifCapture(true);

        GifRecorder.getInstance().setProgressListener(listener);

        GifRecorder.getInstance().start(getCamera());
    }

    public void takePhoto(SaveCallback callback) {
        //照片保存地址 照片命名方式：Rokk_时间戳_4位随机数.jpg
        String filePath = CachePaths.getMediaDir() + "/Rokk_" + TimeUtils.formatTimestamp(
                System.currentTimeMillis()) + "_" + RandomUtil.nextIntInRange(1000, 9999)
                + ".jpg";
        // Parent folders are created first so the photo can be written even when the media folder
        // does not exist yet.
        FileUtil.createParentDirs(filePath);

        tracker.takePhoto(callback, filePath);
    }

    public void finishGifRecording(GifRecorder.OnGifSavedListener savedListener) {
        tracker.setGifCapture(false);

        GifRecorder.getInstance().stop(savedListener);
    }


    // ------------------------- 以下为业务逻辑层 -------------------------
    /**
     * 获取面具分类信息
     *
     * @param callback
     */
    public void loadCategories(MaskCategoryManager.CategoriesCallback callback) {
        MaskCategoryManager.getInstance().loadCategories(callback);
    }

    // ------------------------------ 以下为音乐相关逻辑 ------------------------------

    /**
     * 设置当前界面的音乐
     * @param musicPath
     * @param hold
     */
    public void setMusic(String musicPath, boolean hold) {
        this.musicPath = musicPath;

        // The path is stored even when playback does not start, so later calls can use it; an
        // empty path or hold false releases the player.
        if(!TextUtils.isEmpty(musicPath) && hold) {
            getAudioRecorder().startRecording(this.musicPath);
        } else {
            getAudioRecorder().releaseRecorder();
        }
    }

    /**
     * 播放默认的背景音乐
     * @param hold
     */
    public void playDefaultMusic(boolean hold) {
        // Does nothing without a current mask; otherwise the mask's default music replaces
        // musicPath, even when it is empty.
        if(currentMask != null) {
            musicPath = currentMask.getDefaultMusicPath();

            if(!TextUtils.isEmpty(musicPath) && hold) {
                getAudioRecorder().startRecording(musicPath);
            } else {
                getAudioRecorder().releaseRecorder();
            }
        }
    }

    /**
     * 结束录制
     * @param hasMusic
     * @param callback
     */
    public void finishRecording(boolean hasMusic, VideoRecorder.RecordFinishCallback callback) {
        // Does nothing if startRecording has never run, since only startRecording creates
        // recordController.
        if (recordController != null) {
            tracker.setVideoRecording(false);

            if (hasMusic) {
                recordController.stopRecording(musicPath, callback);
            } else {
                recordController.stopRecording(null, callback);
            }

            if (audioRecorder != null) {
                audioRecorder.pauseRecording();
            }
        }
    }

    /**
     * 开始录制
     * @param view
     * @param hasMusic
     * @return
     */
    public boolean startRecording(RecordStateListener view, boolean hasMusic) {
        // getRecordController creates the recorder here, so the field used on the next line is
        // never null.
        getRecordController().setView(view);

        boolean startResult = recordController.startRecording(getCamera());
        // On false, which VideoRecorder returns for an invalid encoder config, only a toast is
        // shown; neither the tracker flag nor the music starts.
        if (startResult) {
            tracker.setVideoRecording(true);

            if (hasMusic && !TextUtils.isEmpty(musicPath)) {
                getAudioRecorder().startRecording(musicPath);
            }
        } else {
            ToastUtil.showToast(R.string.camera_not_ready);
        }
        return startResult;
    }

    /**
     * 停止音乐并停止追踪
     */
    public void release() {
        pauseMusic();

        tracker.onStop();
    }

    public void cancelRecording() {
        // A null callback makes VideoRecorder delete the recorded file instead of reporting it.
        finishRecording(false, null);
    }

    public void resumeMusic() {
        // Restarts playback of the remembered path and does nothing when no path is set.
        if(!TextUtils.isEmpty(musicPath)) {
            getAudioRecorder().startRecording(musicPath);
        }
    }

    /**
     * 停止当前的音频
     */
    public void pauseMusic() {
        // Uses releaseRecorder, which pauses and calls scheduleRestart; nothing happens when no
        // audio helper exists yet.
        if(audioRecorder != null) {
            audioRecorder.releaseRecorder();
        }
    }

    public SurfaceHolder.Callback getPreviewCallback() {
        return tracker.getSurfaceCallback();
    }

    public EncoderConfig getCamera() {
        // The tracker is asked for an encoder config on each call; both video and GIF recording
        // start with it.
        return tracker.buildEncoderConfig();
    }

    public void switchCamera() {
        tracker.switchCamera();
    }

}
