/*
 * Tests AlbumCropImageActivity, which takes an image path in the image_path_loc extra, loads that
 * bitmap into mGPUImage and shows the same eleven-entry filter strip as the camera screen. The
 * first test writes a real image into the cache dir, and the second passes a path that does not
 * exist. setUp reports GLES 2.0 support, as the camera test does.
 */
package com.lorsalia.module.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.View;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.model.imagefilter.FilterEntity;
import com.lorsalia.model.imagefilter.GrayscaleFilter;
import com.lorsalia.model.imagefilter.ImageFilterGridView;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Album image with filters. Applying a filter to pixels needs EGL/GLES, which Robolectric lacks (a LinkageError). */
@RunWith(AppTestRunner.class)
public class AlbumCropImageTest {

    @Before
    public void deviceWithGles() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    @Test
    public void pickedImageLoadsAndTappingAFilterSetsItOnTheImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        // A blank 300×200 RGB PNG, written with the JVM's ImageIO, gives the screen a real file to
        // decode.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumCropImageActivity.class)
                .putExtra("image_path_loc", image.getAbsolutePath());
        AlbumCropImageActivity screen = Robolectric.buildActivity(AlbumCropImageActivity.class, intent).setup().get();
        // Loading is asynchronous. The loop polls in 50 ms steps, for about 5 s at most, until
        // mBitmap is set, and then runs 100 ms more so the bitmap reaches mGPUImage's
        // currentBitmap.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(screen, "mBitmap") == null; i++) AppHost.run(50);
        AppHost.run(100);
        Object gpuImage = ReflectionHelpers.getField(screen, "mGPUImage");
        assertTrue(ReflectionHelpers.getField(gpuImage, "currentBitmap") != null);

        ImageFilterGridView grid = (ImageFilterGridView) screen.findViewById(R.id.horizontal_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals(grid.getLayoutParams().width, grid.getWidth()); // the strip is laid out at the width the code sets
        // Index 1 is the grayscale filter, just after "original".
        assertEquals("GrayscaleFilter", ((FilterEntity) grid.getAdapter().getItem(1)).mFilterClassName);
        try {
            // The click sets the filter before rendering it, and rendering it offscreen throws a
            // LinkageError here, so the error is caught and only the filter is checked.
            grid.performItemClick(null, 1, 1);
        } catch (LinkageError noEglOnThisHost) {
            // the filter is set first; rendering it offscreen then needs EGL
        }
        assertTrue(ReflectionHelpers.getField(gpuImage, "filter") instanceof GrayscaleFilter);
    }

    @Test
    public void missingImageFileShowsAnAddressError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumCropImageActivity.class)
                .putExtra("image_path_loc", "/nonexistent/picked.jpg");
        Robolectric.buildActivity(AlbumCropImageActivity.class, intent).setup();
        // A path that does not exist ends with the address-error toast; the test checks only the
        // toast's text.
        assertEquals("图片地址错误", ShadowToast.getTextOfLatestToast());
    }
}
