/*
 * Runs FaceTrackerManager end to end under Robolectric, set up as the video chat screen uses it. A
 * front camera is registered, an activity is set up, and a Surface is driven through the manager's
 * surface callback. Camera preview frames are then pushed until a render callback arrives. The
 * test checks that the tracker reports no licence, that at least one frame was rendered, and that
 * no callback passed true as its last argument.
 */
package com.cynotro.facear.tracker;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SenseTime stand-in refuses its licence: the camera still previews through the GL pipeline,
 * frames reach the render callback, and no face is ever reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceTrackerManagerTest {

    @Test
    public void rendersWithoutFacesWhenUnlicensed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // One front camera with orientation 270 is registered as id 0 in the shadow camera list.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // setup takes the activity through create, start, resume and visible.
        Robolectric.buildActivity(BaseActivity.class).setup();

        // As the video chat screen uses it: face tracking on, blur while no face, a render callback.
        FaceTrackerManager manager = FaceTrackerManager.getInstance();
        final List<Boolean> faceReports = new CopyOnWriteArrayList<>();
        manager.setFaceTracking(true);
        manager.setMask((MaskInfo) null);
        manager.setFilterType(ImageFilterType.blur);
        manager.setRenderCallback(new FaceTrackerManager.RenderCallback() {
            @Override
            public void onFrameRendered(int texId, EGLContext context, boolean hasNewFrame) {
                faceReports.add(hasNewFrame);
            }
        });
        manager.resumeTracking();

        // The holder hands out a real Surface built on a SurfaceTexture, so the GL side has an
        // object to draw into.
        final Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // The callbacks are driven by hand in a SurfaceView's order: created, then changed, at
        // 540x960.
        manager.getSurfaceCallback().surfaceCreated(holder);
        manager.getSurfaceCallback().surfaceChanged(holder, PixelFormat.RGBA_8888, 540, 960);

        // The stand-in camera gives frames only when pushed: push until one has been rendered.
        for (int i = 0; i < 500 && faceReports.isEmpty(); i++) {
            // Idling the main looper runs posted work. The loop is capped at 500 rounds of about
            // 10 ms each, so it ends in a few seconds even if nothing is rendered.
            shadowOf(Looper.getMainLooper()).idle();
            // Both are read each round because the camera may not be open, or its preview size
            // set, yet; such rounds push nothing.
            Camera camera = openedCamera();
            Camera.Size size = CameraManager.getInstance("test").getPreviewSize();
            if (camera != null && size != null) {
                // width*height*3/2 is the size of a YUV 4:2:0 frame, for example 460800 bytes at
                // 640x480.
                shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            }
            // The sleep gives threads outside the looper time to render.
            Thread.sleep(10);
        }

        assertFalse(FaceTracker.isLicensed());
        assertFalse("no frame was rendered", faceReports.isEmpty());
        assertFalse(faceReports.contains(true));
    }

    private static Camera openedCamera() throws Exception {
        // The camera field is private, so it is read through reflection.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.getInstance("test"));
    }
}
