/*
 * Tests CameraActivity on a simulated device. setUp reports OpenGL ES 2.0 support and registers
 * one back-facing camera with ShadowCamera, so the screen finds both when it is set up. The checks
 * read private fields by reflection: the opened Camera sits inside the mCamera wrapper, and the
 * active filter sits inside mGPUImage. BrokenCamera replaces Camera.open only in the test whose
 * Config names it.
 */
package com.lorsalia.model.imagefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;

import com.lorsalia.AppTestRunner;
import com.lorsalia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Camera with live filters. Rendering itself needs EGL/GLES, which Robolectric lacks: only the filter set on the preview is checked. */
@RunWith(AppTestRunner.class)
public class CameraActivityTest {

    @Before
    public void deviceWithGlesAndABackCamera() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so this value reports
        // version 2.0.
        gles2.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 gets the back-facing info.
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void cameraScreenOpensTheCameraOffersOriginalPlusTenFiltersAndReleasesOnPause() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity screen = controller.get();
        // mCamera is a wrapper; the Camera it opened is held in its mCameraInstance field.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mCameraInstance");
        assertFalse(screen.isFinishing());
        assertTrue(camera != null);

        ImageFilterGridView grid = (ImageFilterGridView) screen.findViewById(R.id.horizontal_grid);
        // Eleven entries: "original" at index 0 plus ten filters.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("original", ((FilterEntity) grid.getAdapter().getItem(0)).mFilterClassName);
        // Idling the main looper lets layout run, so that the measured width exists before it is
        // compared with the width set in the layout params.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grid.getLayoutParams().width, grid.getWidth()); // the strip is laid out at the width the code sets

        controller.pause();
        // Pausing the activity must release the camera it opened.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void pickingEachGridEntrySetsThatFilterClassOnThePreview() {
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ImageFilterGridView grid = (ImageFilterGridView) screen.findViewById(R.id.horizontal_grid);
        // Walks the grid from the last entry to the first, so each filter is set over the previous
        // one, with "original" set last.
        for (int i = grid.getAdapter().getCount() - 1; i >= 0; i--) {
            grid.performItemClick(null, i, i);
            String name = ((FilterEntity) grid.getAdapter().getItem(i)).mFilterClassName;
            Object filter = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mGPUImage"), "filter");
            // "original" maps to the plain GPUImageFilter; for every other entry, the class's
            // simple name equals its mFilterClassName.
            assertEquals(name.equals("original") ? "GPUImageFilter" : name, filter.getClass().getSimpleName());
        }
    }

    @Test
    @Config(shadows = BrokenCamera.class)
    public void cameraThatCannotOpenEndsTheScreenCancelledWithAToast() {
        // With BrokenCamera, opening throws during setup. The screen shows the camera-unavailable
        // toast, sets RESULT_CANCELED and finishes.
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals("摄像头不可用或者权限被禁止", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** A camera the system refuses to open (in use or permission denied). */
    @Implements(Camera.class)
    public static class BrokenCamera {
        @Implementation
        protected static Camera open(int id) {
            // Each call to Camera.open(int) throws while this shadow is active.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
