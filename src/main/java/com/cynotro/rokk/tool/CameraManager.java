/*
 * Wraps a single android.hardware.Camera in a lazily created singleton and posts every operation
 * to a dedicated HandlerThread. camera, previewing and previewTexture therefore change only on
 * that thread, though the getters and addPreviewBuffer read them from any thread. Opening picks
 * the wanted facing and falls back to camera 0. Configuring sets a preview size near the config,
 * NV21 frames and a focus mode. The preview starts on the stored texture with buffered callbacks,
 * and stop, switch, resize and texture changes restart it as needed. Results are posted to the
 * main thread as CameraOperaResultType values for the one state listener.
 */
package com.cynotro.rokk.tool;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.camera.CameraConfig;
import com.cynotro.common.tool.camera.CameraStateChangeListener;
import com.cynotro.common.tool.camera.CameraStateChangeListener.CameraOperaResultType;

import java.util.ArrayList;
import java.util.List;

/**
 * The one camera of the app (android.hardware.Camera), run on its own "camera" thread: every
 * operation is posted there, preview frames arrive there, and results reach the state listener on
 * the main thread. The front camera is preferred. The key names the user asking for it; all users
 * share the same camera.
 */
public class CameraManager {

    /**
     * Number of frame buffers queued on each callback setup; while the consumer holds all three,
     * frames are dropped until one is handed back.
     */
    private static final int PREVIEW_BUFFER_COUNT = 3;

    private static CameraManager instance;

    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The target size and fallback focus mode come from this front-camera config, even when the
     * back camera is open.
     */
    private final CameraConfig config = CameraConfig.create(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private Camera camera;
    private int cameraId = -1;
    /**
     * open reuses this for each probe, so after the loop it holds the last camera checked until
     * the chosen id is read again.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * The wanted facing; open overwrites it with the facing of the camera actually opened.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private volatile Camera.Size previewSize;
    private volatile boolean previewing;

    private SurfaceTexture previewTexture;
    private Camera.PreviewCallback previewCallback;
    private CameraStateChangeListener stateListener;

    public static synchronized CameraManager getInstance(String key) {
        if (instance == null) {
            instance = new CameraManager();
        }
        // Every caller gets the same instance whatever the key is; the key is only logged.
        Logger.logDebug("camera user=" + key);
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    private CameraManager() {
        HandlerThread thread = new HandlerThread("camera");
        thread.start();
        // Nothing in this class quits the thread, so the handler stays usable for as long as the
        // instance exists.
        handler = new Handler(thread.getLooper());
    }

    /**
     * The camera thread's handler.
     */
    public Handler getHandler() {
        return handler;
    }

    public void setStateListener(CameraStateChangeListener listener) {
        stateListener = listener;
    }

    public boolean isCameraOpened() {
        // Reads the field on the caller's thread, so right after openCamera it is still false
        // until the posted open has run.
        return camera != null;
    }

    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Degrees the camera image must turn clockwise to stand upright (typically 270 front, 90 back).
     */
    public int getCameraOrientation() {
        return cameraInfo.orientation;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Opens the preferred camera (or any, when that facing is missing): OPEN_SUCCESS or OPEN_FAIL.
     */
    public void openCamera() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Opening a camera that is already open reports success without reopening it.
                if (camera != null) {
                    notifyResult(CameraOperaResultType.OPEN_SUCCESS);
                    return;
                }
                notifyResult(open() ? CameraOperaResultType.OPEN_SUCCESS : CameraOperaResultType.OPEN_FAIL);
            }
        });
    }

    /**
     * Starts the preview onto the texture given with setPreviewTexture: START_PREVIEW_SUCCESS or
     * START_PREVIEW_FAIL.
     */
    public void startPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no camera open nothing is reported, so a caller waiting for a start result
                // gets none.
                if (camera == null) {
                    return;
                }
                notifyResult(doStartPreview() ? CameraOperaResultType.START_PREVIEW_SUCCESS
                        : CameraOperaResultType.START_PREVIEW_FAIL);
            }
        });
    }

    public void stopPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doStopPreview();
            }
        });
    }

    /**
     * Stops the preview and frees the camera for other apps: CLOSE_SUCCESS or CLOSE_FAIL.
     */
    public void releaseCamera() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                notifyResult(release() ? CameraOperaResultType.CLOSE_SUCCESS : CameraOperaResultType.CLOSE_FAIL);
            }
        });
    }

    /**
     * Turns to the other facing and previews from it: SWITCH_CAMERA_SUCCESS or SWITCH_CAMERA_FAIL.
     */
    public void switchCamera() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With fewer than two cameras there is nothing to switch to, and the open camera
                // keeps running.
                if (Camera.getNumberOfCameras() < 2) {
                    notifyResult(CameraOperaResultType.SWITCH_CAMERA_FAIL);
                    return;
                }
                // The current camera is released first; if the other facing then fails to open, no
                // camera is open afterwards and isCameraOpened returns false.
                release();
                facing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                // The preview restarts on the stored texture, so the caller needs no separate
                // startPreview; if the open fails, the preview start is skipped.
                boolean switched = open() && doStartPreview();
                notifyResult(switched ? CameraOperaResultType.SWITCH_CAMERA_SUCCESS : CameraOperaResultType.SWITCH_CAMERA_FAIL);
            }
        });
    }

    public void setPreviewTexture(final SurfaceTexture texture) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stored even with no camera open, so the next doStartPreview uses it.
                previewTexture = texture;
                if (camera != null && previewing) {
                    // The target of a running preview is replaced by restarting it.
                    doStopPreview();
                    doStartPreview();
                }
            }
        });
    }

    /**
     * Frames come with buffers that must be handed back through addPreviewBuffer. Null stops them.
     */
    public void setPreviewCallback(final Camera.PreviewCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewCallback = callback;
                // With no camera open the callback is only stored, and the next preview start
                // applies it; each call while a camera is open queues three new buffers.
                applyPreviewCallback();
            }
        });
    }

    public void addPreviewBuffer(byte[] buffer) {
        // Read into a local once because this runs off the camera thread, where camera may be
        // cleared at any moment.
        Camera current = camera;
        if (current != null && buffer != null) {
            current.addCallbackBuffer(buffer);
        }
    }

    /**
     * Picks the supported preview size nearest to width x height and restarts a running preview.
     */
    public void adjustPreviewSize(final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                // The preview size cannot change during a preview, so the preview is stopped here
                // and restarted only if it was running.
                boolean wasPreviewing = previewing;
                doStopPreview();
                try {
                    Camera.Parameters params = camera.getParameters();
                    Camera.Size size = nearestSize(params.getSupportedPreviewSizes(), width, height);
                    if (size != null) {
                        params.setPreviewSize(size.width, size.height);
                        camera.setParameters(params);
                    }
                    // Read back so previewSize holds the size the driver accepted, since the
                    // callback buffer size depends on it.
                    previewSize = camera.getParameters().getPreviewSize();
                } catch (RuntimeException e) {
                    Logger.logException(e);
                }
                if (wasPreviewing) {
                    doStartPreview();
                }
            }
        });
    }

    public void setZoom(final int zoom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                try {
                    Camera.Parameters params = camera.getParameters();
                    if (params.isZoomSupported()) {
                        // Example: zoom 50 with a maximum of 30 sets 30, and a negative value sets
                        // 0.
                        params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
                        camera.setParameters(params);
                    }
                } catch (RuntimeException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Focuses on a point of the preview view, given as fractions (0 to 1) of its width and height.
     */
    public void setFocus(final float x, final float y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Focus areas are set only during a preview, because autoFocus needs a running
                // preview.
                if (camera == null || !previewing) {
                    return;
                }
                try {
                    Camera.Parameters params = camera.getParameters();
                    if (params.getMaxNumFocusAreas() <= 0) {
                        return;
                    }
                    Rect area = focusArea(x, y);
                    List<Camera.Area> areas = new ArrayList<>();
                    // 1000 is the highest weight a Camera.Area accepts.
                    areas.add(new Camera.Area(area, 1000));
                    params.setFocusAreas(areas);
                    if (params.getMaxNumMeteringAreas() > 0) {
                        params.setMeteringAreas(areas);
                    }
                    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    camera.setParameters(params);
                    camera.cancelAutoFocus();
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // notifyResult carries the outcome to the main thread, whichever
                            // thread this callback runs on.
                            notifyResult(success ? CameraOperaResultType.FOCUS_SUCCESS : CameraOperaResultType.FOCUS_FAIL);
                        }
                    });
                } catch (RuntimeException e) {
                    Logger.logException(e);
                    notifyResult(CameraOperaResultType.FOCUS_FAIL);
                }
            }
        });
    }

    /**
     * Hardware face detection on the running preview, where the camera supports it.
     */
    public void startFaceDetection(final Camera.FaceDetectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null || !previewing) {
                    return;
                }
                try {
                    // Zero means the camera has no hardware face detection, and the call is
                    // skipped without a report.
                    if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                        camera.setFaceDetectionListener(listener);
                        camera.startFaceDetection();
                    }
                } catch (RuntimeException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private boolean open() {
        int count = Camera.getNumberOfCameras();
        int id = -1;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                id = i;
                break;
            }
        }
        // With no camera of the wanted facing, camera 0 is used; for example, a device whose only
        // camera faces back opens id 0 and facing becomes back.
        if (id == -1 && count > 0) {
            id = 0;
        }
        if (id == -1) {
            Logger.logError("no camera");
            return false;
        }
        try {
            Camera.getCameraInfo(id, cameraInfo);
            camera = Camera.open(id);
            cameraId = id;
            facing = cameraInfo.facing;
            configure();
            return true;
        } catch (RuntimeException e) {
            // Thrown when the camera is in use or the permission is missing.
            Logger.logException(e);
            // camera is non-null here only when configure threw after the open, and releasing it
            // keeps the device from staying locked.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            cameraId = -1;
            return false;
        }
    }

    private void configure() {
        Camera.Parameters params = camera.getParameters();
        // Camera sizes are landscape; the config's are portrait.
        int width = Math.max(config.previewWidth, config.previewHeight);
        int height = Math.min(config.previewWidth, config.previewHeight);
        Camera.Size size = nearestSize(params.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous video focus is preferred and the config's focus mode is the fallback; if
        // neither is supported, the default mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes != null && focusModes.contains(config.focusMode)) {
            params.setFocusMode(config.focusMode);
        }
        camera.setParameters(params);
        // Read back, as in adjustPreviewSize, so the buffers match the size the driver set.
        previewSize = camera.getParameters().getPreviewSize();
    }

    private boolean doStartPreview() {
        try {
            // The callback is set before startPreview so the first frames already have buffers.
            camera.setPreviewTexture(previewTexture);
            applyPreviewCallback();
            camera.startPreview();
            previewing = true;
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            previewing = false;
            return false;
        }
    }

    private void doStopPreview() {
        if (camera != null && previewing) {
            try {
                // The callback is cleared before stopping; applyPreviewCallback sets it again on
                // the next start.
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
        }
        // Reset even when stopPreview threw, so later calls do not treat the preview as running.
        previewing = false;
    }

    private boolean release() {
        doStopPreview();
        try {
            camera.release();
            return true;
        } catch (RuntimeException e) {
            Logger.logException(e);
            return false;
        } finally {
            // Cleared in finally so a failed release still leaves the manager closed and able to
            // open again.
            camera = null;
            cameraId = -1;
        }
    }

    private void applyPreviewCallback() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallbackWithBuffer(previewCallback);
        // Without a known preview size no buffers are queued, so a buffered callback gets no
        // frames.
        if (previewCallback != null && previewSize != null) {
            // NV21 uses 12 bits per pixel, so a 1280 by 720 preview needs 1280*720*12/8 = 1382400
            // bytes per buffer.
            int bufferSize = previewSize.width * previewSize.height
                    * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
        }
    }

    /**
     * A square around the point in the camera's area space (-1000 to 1000): the upright view's
     * point mirrored for the front camera, then turned back by the sensor's orientation.
     */
    private Rect focusArea(float x, float y) {
        // Maps 0..1 to -1000..1000; for example, x 0.75 gives 500, and -500 on the front camera,
        // whose image is mirrored.
        float viewX = x * 2000 - 1000;
        if (isFrontCamera()) {
            viewX = -viewX;
        }
        float viewY = y * 2000 - 1000;
        float sensorX;
        float sensorY;
        // Turns view coordinates back into sensor coordinates; for example, orientation 90 turns
        // view point (500, -200) into sensor (-200, -500).
        switch (cameraInfo.orientation) {
            case 90:
                sensorX = viewY;
                sensorY = -viewX;
                break;
            case 180:
                sensorX = -viewX;
                sensorY = -viewY;
                break;
            case 270:
                sensorX = -viewY;
                sensorY = viewX;
                break;
            default:
                sensorX = viewX;
                sensorY = viewY;
                break;
        }
        // A 200-unit square that is clamped near an edge, so at sensorX 950 it spans 850 to 1000
        // and comes out narrower.
        int half = 100;
        int left = clamp((int) sensorX - half);
        int top = clamp((int) sensorY - half);
        return new Rect(left, top, clamp(left + 2 * half), clamp(top + 2 * half));
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
        // A null size list gives null, and callers then keep the current preview size.
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The score adds the area difference to the aspect mismatch times 1000. Example for a
            // 1280x720 target: 1920x1080 scores 1152000 + 0, while 960x720 scores 230400 + 320000
            // = 550400 and wins.
            long score = Math.abs((long) size.width * size.height - (long) width * height)
                    + 1000L * Math.abs(size.width * height - size.height * width) / Math.max(1, height);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    private void notifyResult(final CameraOperaResultType type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs on the main thread, so a listener set to
                // null before then gets nothing.
                if (stateListener != null) {
                    stateListener.onCameraOperaResult(type);
                }
            }
        });
    }
}
