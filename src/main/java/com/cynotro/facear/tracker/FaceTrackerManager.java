/*
 * Drives the camera-to-render pipeline for face tracking as one process-wide object. It opens the
 * camera through a keyed controller, feeds each preview frame to a render thread, and relays
 * tracking results to a single state listener. Camera setup is event-driven: a successful open
 * starts the preview, a started preview installs the frame callback, and preview parameters are
 * built once the preview is running and the render thread has handed back its SurfaceTexture. Face
 * actions reported by the render thread travel to the main looper as messages and are compared
 * with the pose condition of the current mask. Masks, filters, beauty levels, snapshots and
 * encoder settings are all forwarded to the same render thread.
 */
package com.cynotro.facear.tracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.PermissionUtil;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.tool.WeakHandler;
import com.cynotro.common.tool.audio.MusicPlayer;
import com.cynotro.common.tool.camera.CameraStateChangeListener;
import com.cynotro.common.util.GeometryUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.facear.filter.BeautyCombineFilter;
import com.cynotro.facear.filter.BeautyFaceShapeFilter;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.render.MaskSwitchObserver;
import com.cynotro.facear.animation.AutoAnimation;
import com.cynotro.facear.animation.ModeAnimation;
import com.cynotro.facear.animation.PngAnimation;
import com.cynotro.facear.animation.SequenceAnimation;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.AnimationInfo;
import com.cynotro.rokk.datatype.FaceShapeInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.encode.EncoderConfig;
import com.cynotro.rokk.tool.encoder.util.FrameCallback;
import com.cynotro.rokk.tool.encoder.util.ImageUtil;
import com.cynotro.rokk.tool.encoder.util.SaveCallback;
import com.cynotro.rokk.videochat.VideoChatActivity;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;

public class FaceTrackerManager {

    private static final String RECORD_KEY = "record";

    /**
     * Fetched by the record key here and fetched again in resumeTracking; every camera call goes
     * through this field's current value.
     */
    private CameraManager cameraController;
    private MaskInfo mask;
    private CameraStateChangeListener cameraStateListener;
    /**
     * True from the start of a mask sound until its progress reports 100; while true, face actions
     * start no new sound.
     */
    private boolean soundPlaying;

    /**
     * Set when the mask has a type 5 or 6 animation; onActionCount then needs at least two actions
     * instead of one before reporting detection.
     */
    private boolean isSecondaryMode = false;
    private boolean needAdjustPreview = false;

    private Handler.Callback messageCallback;
    private WeakHandler weakHandler;
    /**
     * This flag and isPreviewing are set by different asynchronous callbacks, and
     * createPreviewParams needs both to be true.
     */
    private boolean surfaceTextureCreated = false;
    private boolean isPreviewing = false;
    /**
     * Last surface size from surfaceChanged, read by buildEncoderConfig.
     */
    private int viewWidth, viewHeight;
    /**
     * Preview size, rotation and mirroring given to the render thread; built once, then only its
     * rotation and mirroring are updated on a camera switch.
     */
    private FaceTrackResult previewParams;
    private SurfaceTextureListener surfaceTextureListener;
    /**
     * True when the current mask has at least one animation; setMask skips re-applying the same
     * mask only in that case.
     */
    private boolean hasMaskAnimation;
    private Camera.PreviewCallback previewCallback;
    private FaceTrackStateListener trackListener;
    private final RenderThread glRenderThread;
    /**
     * Started in resumeTracking and stopped in pauseTracking and onStop.
     */
    private Accelerometer accelerometer;

    /**
     * Cleared by release(), after which getInstance() builds a new manager with a new render
     * thread.
     */
    private static FaceTrackerManager instance;

    /**
     * Messages are handled on the main looper, so TrackerMessageWork and the listener calls it
     * makes run on the UI thread. initListeners runs last because it needs the controller and
     * render thread created above.
     */
    private FaceTrackerManager() {
        messageCallback = new TrackerMessageWork();
        weakHandler = new WeakHandler(messageCallback, Looper.getMainLooper());

        cameraController = CameraManager.getInstance(RECORD_KEY);

        glRenderThread = new RenderThread(AppContextHolder.getContext());
        accelerometer = new Accelerometer(AppContextHolder.getContext());

        initListeners();
    }

    /**
     * Built on the first call; later calls return that same object until release().
     */
    public static FaceTrackerManager getInstance() {
        if (instance == null) {
            synchronized (FaceTrackerManager.class) {
                if (instance == null) {
                    instance = new FaceTrackerManager();
                }
            }
        }

        return instance;
    }

    /**
     * Maps blink, brow lift and mouth open to the mask's sound types; any other action type, a
     * null mask or an empty sound path plays nothing.
     */
    private void playActionSound(OnFaceTrackListener.FaceActionType faceActionType) {
        MaskInfo.SoundType type = null;
        if (faceActionType == OnFaceTrackListener.FaceActionType.BLINK_EYE) {
            type = MaskInfo.SoundType.EyesBlink;
        } else if (faceActionType == OnFaceTrackListener.FaceActionType.LIFT_EYE_BROWS) {
            type = MaskInfo.SoundType.EyebrowsLift;
        } else if (faceActionType == OnFaceTrackListener.FaceActionType.OPEN_MOUTH) {
            type = MaskInfo.SoundType.MouthOpen;
        }

        if (type != null && mask != null) {
            final String soundPath = mask.getSoundFilePath(type);
            if (!TextUtils.isEmpty(soundPath)) {
                Logger.logDebug("soundPath=" + soundPath);
                soundPlaying = true;
                MusicPlayer.getInstance().play(soundPath, false, new MusicPlayer.ProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        Logger.logDebug("percent=" + percent);
                        // The flag is cleared only on a progress report of exactly 100.
                        if (percent == 100) {
                            soundPlaying = false;
                        }
                    }
                });
            }
        }
    }


    /**
     * Wires three event sources: the render thread's texture and face callbacks, the camera
     * controller's state callback, and the per-frame preview callback.
     */
    private void initListeners() {
        surfaceTextureListener = new SurfaceTextureListener() {
            @Override
            public void onTextureReady(SurfaceTexture surfaceTexture) {
                Logger.logDebug("surfaceTexture=" + surfaceTexture);
                // The camera preview is bound to the render thread's texture here;
                // createPreviewParams then runs in case the preview already started first.
                cameraController.setPreviewTexture(surfaceTexture);
                surfaceTextureCreated = true;
                createPreviewParams();
            }
        };
        glRenderThread.setTextureListener(surfaceTextureListener);

        glRenderThread.addFaceTrackListener(new OnFaceTrackListener() {
            @Override
            public void onActionCount(int count) {
                // With no mask or the none mask, detection is reported as true. Otherwise count
                // must reach 1, or 2 in secondary mode: a count of 1 reports true normally but
                // false in secondary mode.
                if (trackListener != null ) {
                    if (mask == null || mask == MaskInfo.getNoneMaskInfo()) {
                        trackListener.onDetectingChanged(true);
                    } else {
                        if (!isSecondaryMode) {
                            trackListener.onDetectingChanged(!(count < 1));
                        } else {
                            trackListener.onDetectingChanged(!(count < 2));
                        }
                    }
                }
            }

            @Override
            public void onFaceAction(OnFaceTrackListener.FaceActionType faceActionType) {
                // What 0 is the only code TrackerMessageWork handles; sending through the handler
                // moves the listener call onto the main looper.
                Message msg = weakHandler.obtainMessage(0,
                        faceActionType);
                weakHandler.sendMessage(msg);

                // The action is still posted while a sound plays; only the sound is skipped.
                if (!soundPlaying) {
                    playActionSound(faceActionType);
                }
            }
        });

        cameraStateListener = new CameraStateChangeListener() {
            @Override
            public void onCameraOperaResult(CameraOperaResultType type) {
                // Drives the open sequence: OPEN_SUCCESS starts the preview, and
                // START_PREVIEW_SUCCESS installs the frame callback.
                switch (type) {
                    case OPEN_FAIL:
                        // A failed open is treated as missing permission and shows the settings
                        // dialog.
                        showCameraPermissionDialog();
                        break;

                    case OPEN_SUCCESS:
                        cameraController.setZoom(20);
                        cameraController.startPreview();
                        break;

                    case START_PREVIEW_SUCCESS:
                        startPreviewCallbacks();
                        break;

                    case CLOSE_SUCCESS:
                    case CLOSE_FAIL:
                        Logger.logDebug("tracker close camera");
                        break;

                    case SWITCH_CAMERA_SUCCESS:
                        startPreviewCallbacks();
                        // Only mirroring and rotation are refreshed after a switch; the preview
                        // size stored in previewParams is kept.
                        previewParams.mirrored = cameraController.isFrontCamera();
                        previewParams.rotation = cameraController.getCameraOrientation();
                        glRenderThread.setTrackingInfo(previewParams);
                        break;

                    default:
                        break;
                }
            }
        };

        cameraController.setStateListener(cameraStateListener);

        previewCallback = new Camera.PreviewCallback() {

            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The buffer is handed back to the controller on every frame; frames reach the
                // render thread only once the preview is running and previewParams exists.
                cameraController.addPreviewBuffer(data);
                if (isPreviewing && previewParams != null) {
                    glRenderThread.pushFrame(data);
                }

                if (needAdjustPreview && !cameraController.isCameraOpened()) {
                    cameraController.adjustPreviewSize(
                            cameraController.getPreviewSize().height,
                            cameraController.getPreviewSize().width
                    );
                    needAdjustPreview = false;
                }
            }
        };
    }

    /**
     * Built on the current top activity; OK opens the app settings with the camera request code,
     * and Cancel tries to open the camera again.
     */
    private void showCameraPermissionDialog() {
        final Activity activity = BaseActivity.getTopActivity();
        AlertFragment.create(activity.getFragmentManager())
                .setPositiveButton(activity.getText(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                PermissionUtil.openAppSettings(activity, PermissionHelper.CAMERA_REQUEST_CODE);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(activity.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        cameraController.openCamera();
                    }
                })
                .setMessage(ResourceUtil.getString(R.string.camera_permissions_required)
                        + ResourceUtil.getString(R.string.jump_settings_page_authorization))
                .setTitle(ResourceUtil.getString(R.string.authority_reminder))
                .setCancelable2(false)
                .showSafely();
    }

    /**
     * Converts the action type back to a numeric pose code: blink 3, brow lift 8, mouth open 1,
     * anything else 0. onSizeChanged(4, code) fires only when that code equals mPoseCondition;
     * e.g. with condition 8 a blink gives 3 and is ignored, while an unmapped action with no pose
     * condition gives 0 on both sides and matches. Every message is reported as handled.
     */
    private class TrackerMessageWork implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 检查动作是否变化
                    int nConditionTemp = initialValue;
                    OnFaceTrackListener.FaceActionType faceActionType = (OnFaceTrackListener.FaceActionType) msg.obj;
                    if (faceActionType == OnFaceTrackListener.FaceActionType.BLINK_EYE) {
                        nConditionTemp = 3;
                    } else if (faceActionType == OnFaceTrackListener.FaceActionType.LIFT_EYE_BROWS) {
                        nConditionTemp = 8;
                    } else if (faceActionType == OnFaceTrackListener.FaceActionType.OPEN_MOUTH) {
                        nConditionTemp = 1;
                    }

                    if (mPoseCondition == nConditionTemp) {
                        if (trackListener != null) {
                            trackListener.onSizeChanged(4, nConditionTemp);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Reports the pose the new mask requires: a code of 8, 3 or 1 gives onSizeChanged(0, code),
     * while any other value, including the 0 left when the mask has no type 1 or 2 animation,
     * gives onSizeChanged(4, 0).
     */
    private void notifyActionState() {
        //动画加载完毕后，改下状态提示
        if (trackListener != null) {
            switch (mPoseCondition) {
                case 8:
                    trackListener.onSizeChanged(0, 8);
                    break;

                case 3:
                    trackListener.onSizeChanged(0, 3);
                    break;

                case 1:
                    trackListener.onSizeChanged(0, 1);
                    break;
                default:
                    trackListener.onSizeChanged(4, 0);
                    break;
            }
        }
    }

    /**
     * Forwards the SurfaceView lifecycle to the render thread; surfaceChanged also records the
     * size used by buildEncoderConfig.
     */
    private SurfaceHolder.Callback2 surfaceHolderCallback = new SurfaceHolder.Callback2() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Logger.logDebug("surfaceChanged " + surfaceHolder.hashCode());
            glRenderThread.setViewSize(width, height);
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.logDebug("surfaceCreated " + surfaceHolder.hashCode());
            glRenderThread.setSurface(surfaceHolder.getSurface());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Logger.logDebug("surfaceDestroyed " + surfaceHolder.hashCode());
            // Rendering resources are released with the surface; a later surfaceCreated hands the
            // next surface in.
            glRenderThread.releaseRender();
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {

        }
    };

    /**
     * Marks the preview as running before createPreviewParams, which requires that flag, and only
     * then installs the frame callback.
     */
    private void startPreviewCallbacks() {
        isPreviewing = true;
        createPreviewParams();
        cameraController.setPreviewCallback(previewCallback);
    }

    public void setAspectRatio(float aspectRatio) {
        glRenderThread.setAspectRatio(aspectRatio);
    }

    public void setFocusPoint(float x, float y) {
        cameraController.setFocus(x, y);
    }

    public void setSkinLevel(BeautyCombineFilter.SkinLevel level) {
        // The render thread receives the level's ordinal, so the enum's declaration order is what
        // it sees; setFaceShapeLevel works the same way.
        glRenderThread.setIntParam(level.ordinal());
    }

    public void setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel level) {
        glRenderThread.setFaceParam(level.ordinal());
    }

    public void setFilterType(ImageFilterType type) {
        glRenderThread.setFilterType(type);
    }

    public void setTrackListener(FaceTrackStateListener listener) {
        trackListener = listener;
    }


    // 把外部的回调包装成RenderThread的回调
    public void setRenderCallback(final RenderCallback callback) {
        // The wrapper ORs in faceDetected, so while camera face detection reports a face, every
        // frame is flagged as new whatever the render thread reports.
        if (callback != null) {
            glRenderThread.setCallback(new RenderCallback() {
                @Override
                public void onFrameRendered(int texId, EGLContext context, boolean hasNewFrame) {
                    callback.onFrameRendered(texId, context, hasNewFrame || faceDetected);
                }
            });
        } else {
            glRenderThread.setCallback(null);
        }
    }

    public void setMask(MaskInfo mask) {
        setMask(mask, ImageFilterType.NONE);
    }

    /**
     * A null mask goes to clearMask. The same mask object is skipped only when it had animations;
     * otherwise the render thread is reset and rebuilt from animInfos.
     */
    public void setMask(MaskInfo maskInfo, ImageFilterType defaultFilterType) {
        if (glRenderThread == null) {
            Logger.logDebug("mGLThread=null");
            return;
        }

        if (maskInfo == null) {
            clearMask();
            return;
        }

        if (mask == maskInfo && hasMaskAnimation) {
            return;
        }

        mask = maskInfo;
        // Reset so that a mask without type 1 or 2 animations requires no pose.
        mPoseCondition = 0;
        // 重启TRACK
        glRenderThread.resetMask();
        glRenderThread.clearStickers();
        glRenderThread.disableAnimation();
        isSecondaryMode = false;

        // Tracking is reported off first and turned back on only if a type 5 or 6 animation is
        // found below.
        if (trackListener != null) {
            trackListener.onTrackingChanged(false);
        }
        if (maskInfo.animInfos != null && !maskInfo.animInfos.isEmpty()) {
            Logger.logDebug("maskInfo.maskID=" + maskInfo.maskID + "; maskInfo.animInfos.size=" + maskInfo.animInfos.size());
            // Sorting by animationObjectAtIndex fixes the order in which items are added, e.g.
            // indices 2, 0, 1 are added as 0, 1, 2. The mask's own list is sorted in place.
            Collections.sort(maskInfo.animInfos, new Comparator<AnimationInfo>() {
                @Override
                public int compare(AnimationInfo i1, AnimationInfo i2) {
                    return i1.animationObjectAtIndex - i2.animationObjectAtIndex;
                }
            });

            // 按动画类型分别交给RenderThread
            for (AnimationInfo animInfo : maskInfo.animInfos) {
                // For types 1 and 2, the last one in sorted order sets mPoseCondition. Types
                // outside 0 to 6 are ignored.
                switch (animInfo.type) {
                    case 1:
                        mPoseCondition = animInfo.condition;
                        glRenderThread.addSticker(new AutoAnimation(animInfo));
                        break;
                    case 2:
                        mPoseCondition = animInfo.condition;
                        glRenderThread.addSticker(new ModeAnimation(animInfo));
                        break;
                    case 0:
                        glRenderThread.addAnimation(new PngAnimation(animInfo));
                        break;
                    case 3:
                        glRenderThread.addAnimation(new SequenceAnimation(animInfo));
                        break;
                    case 4:
                        glRenderThread.addModelSticker(animInfo);
                        break;

                    case 5:
                    case 6:
                        isSecondaryMode = true;
                        glRenderThread.addDynamicSticker(animInfo);

                        if (trackListener != null) {
                            trackListener.onTrackingChanged(true);
                        }

                        glRenderThread.enableAnimation();
                        break;
                }
            }

            hasMaskAnimation = true;
        } else {
            hasMaskAnimation = false;
        }

        glRenderThread.setShapeInfo(maskInfo.faceShapePointsInfo);

        // 设置默认滤镜
        ImageFilterType[] types = ImageFilterType.values();
        // A negative filterType is written back to the mask as 0, and the index wraps by the
        // number of filter types: with N types, N+2 selects index 2, while N selects index 0,
        // which falls back to defaultFilterType.
        if (maskInfo.filterType < 0) {
            maskInfo.filterType = 0;
        }
        int type = maskInfo.filterType % types.length;
        if (type != 0) {
            // Only a filter chosen by the mask is announced to observers; the default-filter path
            // sends no notification.
            MaskSwitchObserver.getInstance().notifyFilterChanged(types[type]);
            glRenderThread.setFilterType(types[type]);
        } else {
            glRenderThread.setFilterType(defaultFilterType);
        }

        notifyActionState();
    }

    public void takePhoto(final SaveCallback saveCallback, final String outputPath) {
        if (glRenderThread == null) {
            return;
        }

        // The callback is registered before the snapshot is requested so the captured frame
        // reaches it; the JPEG is written on the shared thread pool, not inside the frame
        // callback.
        glRenderThread.setSnapshotCallback(new FrameCallback() {
            @Override
            public void onFrame(final ByteBuffer buffer, final int width, final int height) {

                ThreadPoolManager.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sensor orientation is shifted by 270 degrees modulo 360: 0 becomes 270,
                        // 90 becomes 0, 180 becomes 90.
                        int orientation = (Accelerometer.getOrientation() + 270) % 360;
                        ImageUtil.saveJpeg(buffer, outputPath, width, height, orientation,
                                saveCallback);
                    }
                });
            }
        });

        glRenderThread.requestSnapshot(true);
    }

    public void setFaceTracking(boolean enable) {
        glRenderThread.setUseFaceData(enable);
    }

    /**
     * Aspect ratio is reset to -1 and the controller is fetched again by key. The camera opens right
     * away when the request returns true, and also from onAllGranted.
     */
    public void resumeTracking() {
        setAspectRatio(-1.0f);
        accelerometer.start();
        cameraController = CameraManager.getInstance(RECORD_KEY);
        if (PermissionHelper.requestCameraAndAudio(BaseActivity.getTopActivity(), new PermissionHelper.DefaultPermissionCallback() {
            @Override
            public void onAllGranted(int code) {
                cameraController.openCamera();
            }
        })) {
            cameraController.openCamera();
        }
    }

    public void setVideoRecording(boolean recording) {
        glRenderThread.setTimestampEnabled(recording);
    }

    /**
     * Keeps the camera running when the top activity is the video chat, record or home page screen
     * and the app is still active; otherwise it stops the sensor and releases the camera, as
     * pauseTracking does.
     */
    public void onStop() {
        Logger.logDebug("trackerPresenter : onStop");

        Activity topActivity = BaseActivity.getTopActivity();
        if (((topActivity instanceof VideoChatActivity)
                || (topActivity instanceof RecordActivity)
                || (topActivity instanceof HomePageActivity))
                && (BaseActivity.isAppActive())) {
            return;
        }

        accelerometer.stop();
        cameraController.stopPreview();
        cameraController.releaseCamera();
    }

    public void setGifCapture(boolean enabled) {
        glRenderThread.setGifCaptureEnabled(enabled);
    }

    public void pauseTracking() {
        accelerometer.stop();
        cameraController.stopPreview();
        cameraController.releaseCamera();
    }

    /**
     * Shuts down the GL thread, drops pending handler messages so no face action is delivered
     * afterwards, and clears the singleton. Releasing the camera is left to pauseTracking, onStop
     * or releaseCamera.
     */
    public void release() {
        Logger.logDebug("onDestroy quit");
        glRenderThread.releaseGL();
        glRenderThread.quitLooper();
        // A null token removes every pending message and callback.
        weakHandler.removeCallbacksAndMessages(null);
        messageCallback = null;
        cameraStateListener = null;
        surfaceTextureListener = null;
        instance = null;
    }

    /**
     * A switch needs a running preview; without one, this only requests permissions and opens the
     * camera once all are granted.
     */
    public void switchCamera() {
        if (isPreviewing) {
            cameraController.switchCamera();
        } else {
            PermissionHelper.requestCameraAndAudio(BaseActivity.getTopActivity(), new PermissionHelper.DefaultPermissionCallback() {
                @Override
                public void onAllGranted(int code) {
                    cameraController.openCamera();
                }
            });
        }
    }

    /**
     * While previewing, makes the front camera active by switching only when it is not already in
     * use.
     */
    public void resumeOrRequestPermission() {
        if (isPreviewing) {
            if (!cameraController.isFrontCamera()) {
                cameraController.switchCamera();
            }
        } else {
            PermissionHelper.requestCameraAndAudio(BaseActivity.getTopActivity(), new PermissionHelper.DefaultPermissionCallback() {
                @Override
                public void onAllGranted(int code) {
                    cameraController.openCamera();
                }
            });
        }
    }

    public void startCameraPreview() {
        cameraController.startPreview();
    }

    public void pauseCamera() {
        cameraController.stopPreview();
    }

    public void closeCamera() {
        cameraController.releaseCamera();
    }

    public void releaseCamera() {
        cameraController.releaseCamera();
    }

    public void restartPreviewWithDelay() {
        // Frame delivery stops for 2000 ms, then the same callback is restored on the UI handler;
        // frames in between are neither handed back to the controller nor pushed to the render
        // thread.
        cameraController.setPreviewCallback(null);
        BaseActivity.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraController.setPreviewCallback(previewCallback);
            }
        }, 2000L);
    }

    public void registerFaceDetection() {
        cameraController.startFaceDetection(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                // A null or empty face array clears the flag.
                faceDetected = (faces != null && faces.length > 0);
            }
        });
    }

    public SurfaceHolder.Callback getSurfaceCallback() {
        Logger.logDebug("Callback=" + this);

        return surfaceHolderCallback;
    }


    /**
     * Written from the camera face-detection callback and read by the render-callback wrapper.
     */
    private boolean faceDetected;

    /**
     * Nothing happens when there is no render thread.
     */
    public void clearMask() {
        if (glRenderThread != null) {
            mask = null;
            mPoseCondition = 0;
            // 重启TRACK
            glRenderThread.resetMask();
            glRenderThread.clearStickers();
            glRenderThread.disableAnimation();

            glRenderThread.setShapeInfo((FaceShapeInfo)null);
            glRenderThread.setFilterType(ImageFilterType.NONE);
            MaskSwitchObserver.getInstance().notifyFilterChanged(ImageFilterType.NONE);
            isSecondaryMode = false;
        }
    }

    /**
     * 0 means no pose is required; TrackerMessageWork and notifyActionState use 1, 3 and 8 for
     * mouth open, blink and brow lift.
     */
    private final int initialValue = 0;

    private int mPoseCondition = initialValue;

    /**
     * Builds previewParams once, on whichever of onTextureReady or startPreviewCallbacks runs
     * second; later calls do nothing while it is non-null. An exception, such as one from reading
     * the preview size, is logged and leaves previewParams null, so a later call can try again.
     */
    public void createPreviewParams() {
        if (previewParams == null && surfaceTextureCreated && isPreviewing) {
            try {
                Camera.Size size = cameraController
                        .getPreviewSize();
                boolean mirrored = cameraController.isFrontCamera();
                int orientation = cameraController.getCameraOrientation();

                previewParams = new FaceTrackResult();
                previewParams.rotation = orientation;
                previewParams.height = size.height;
                previewParams.width = size.width;
                Logger.logDebug("previewSize = "
                        + previewParams.height + "  "
                        + previewParams.width);
                previewParams.mirrored = mirrored;
                glRenderThread.setTrackingInfo(previewParams);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }


    /**
     * Packs the render thread's EGL core, context and frame renderer so an encoder can draw from
     * the same GL state.
     */
    public EncoderConfig buildEncoderConfig() {
        int divisor = GeometryUtil.gcd(viewWidth, viewHeight);
        int outputWidth = viewWidth / divisor;
        int outputHeight = viewHeight / divisor;

        float aspec = 1.0f * viewWidth / viewHeight;

        EncoderConfig encoderConfig = new EncoderConfig();
        encoderConfig.faceFilter = glRenderThread.getEglCore();
        encoderConfig.eglContext = glRenderThread.getEglContext();
        encoderConfig.renderer = glRenderThread.getFrameRenderer();
        if (previewParams != null) {
            Logger.logDebug("videoWidth = 480; videoHeight = 854; Preview.width = " + previewParams.height + "; Preview.height = "
                    + previewParams.width);
        }

        // The encoded size is 480x854 whatever viewWidth and viewHeight are.
        encoderConfig.setSize(480, 854);

        Logger.logDebug("encoderConfig=" + encoderConfig);

        return encoderConfig;
    }

    public interface RenderCallback {
        void onFrameRendered(int texId, EGLContext context, boolean hasNewFrame);
    }

}
