/*
 * Opens ImageCorpActivity on a generated picture under Robolectric and checks the filter strip,
 * the rotate entry and dragging the image. The @Before method sets a GLES 2 device configuration
 * and writes the picture, and every test builds its screen from the resulting crop intent. Private
 * fields such as mMatrix, mBitmap and mGPUImage are read through ReflectionHelpers, so renaming
 * them breaks these tests.
 */
package com.lorsalia.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.model.imagefilter.FilterEntity;
import com.lorsalia.model.imagefilter.ImageFilterGridView;
import com.lorsalia.model.imagefilter.SketchFilter;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The crop screen's filter strip. Applying a filter to pixels needs EGL/GLES, which Robolectric lacks (a LinkageError). */
@RunWith(AppTestRunner.class)
public class ImageCorpFilterStripTest {

    private Intent crop;

    @Before
    public void deviceWithGlesAndAPicture() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is GLES 2.0 in reqGlEsVersion's encoding, with the major version in the upper 16
        // bits.
        gles2.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        File image = new File(app.getCacheDir(), "strip.png");
        // A 300 by 200 RGB image, all black because no pixels are set, written as PNG into the
        // app's cache directory.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        crop = new Intent(app, ImageCorpActivity.class).putExtra("image_path_loc", image.getAbsolutePath())
                .putExtra("corp_type", 1).putExtra("need_upload", false);
    }

    @Test
    public void stripShowsOnlyWhenAskedAndOffersRotatePlusTheTenFilters() {
        ImageCorpActivity plain = Robolectric.buildActivity(ImageCorpActivity.class, crop).setup().get();
        // Without the corp_type_nofilter extra, the strip stays GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.horizontal_grid).getVisibility());

        ImageCorpActivity screen = Robolectric.buildActivity(ImageCorpActivity.class,
                new Intent(crop).putExtra("corp_type_nofilter", true)).setup().get();
        ImageFilterGridView grid = (ImageFilterGridView) screen.findViewById(R.id.horizontal_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Eleven entries: rotate at position 0, followed by ten filters.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("rotate", ((FilterEntity) grid.getAdapter().getItem(0)).mFilterClassName);
        // Running the main looper lets layout happen before the width is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grid.getLayoutParams().width, grid.getWidth()); // the strip is laid out at the width the code sets
    }

    @Test
    public void rotateTurnsTheImageAQuarterAndAFilterTapSetsThatFilter() throws Exception {
        ImageCorpActivity screen = openWithItsImage();
        ImageFilterGridView grid = (ImageFilterGridView) screen.findViewById(R.id.horizontal_grid);

        grid.performItemClick(null, 0, 0);
        float[] m = new float[9];
        ((Matrix) ReflectionHelpers.getField(screen, "mMatrix")).getValues(m);
        // After a quarter turn, the matrix's cosine term MSCALE_X is zero and its sine term
        // MSKEW_Y is not, whichever way it turned.
        assertEquals(0f, m[Matrix.MSCALE_X], 1e-4f);
        assertTrue(Math.abs(m[Matrix.MSKEW_Y]) > 1e-4f);

        // Position 5 of the adapter is SketchFilter, so clicking item 5 selects it.
        assertEquals("SketchFilter", ((FilterEntity) grid.getAdapter().getItem(5)).mFilterClassName);
        try {
            grid.performItemClick(null, 5, 5);
        } catch (LinkageError noEglOnThisHost) {
            // the filter is set first; rendering it offscreen then needs EGL
        }
        assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mGPUImage"), "filter") instanceof SketchFilter);
    }

    /** Opens the crop screen on the picture and waits until its image is loaded. */
    private ImageCorpActivity openWithItsImage() throws Exception {
        ImageCorpActivity screen = Robolectric.buildActivity(ImageCorpActivity.class,
                new Intent(crop).putExtra("corp_type_nofilter", true)).setup().get();
        // Polls up to 100 times, 50 per AppHost.run call, until mBitmap is set, then runs 100 more
        // before returning.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(screen, "mBitmap") == null; i++) AppHost.run(50);
        AppHost.run(100);
        return screen;
    }

    /** The image's centre on the screen. */
    private static float[] centre(ImageCorpActivity screen) {
        Bitmap bitmap = ReflectionHelpers.getField(screen, "mBitmap");
        // For a 300 by 200 bitmap the point starts at (150, 100), and mapPoints moves it through
        // the current matrix into screen coordinates.
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        ((Matrix) ReflectionHelpers.getField(screen, "mMatrix")).mapPoints(point);
        return point;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void rotateAfterARefusedDragTurnsTheImageWhereItIs() throws Exception {
        ImageCorpActivity screen = openWithItsImage();
        float[] before = centre(screen);
        View image = screen.findViewById(R.id.corp_imageview);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 5100, 100); // far off the screen: refused
        touch(image, MotionEvent.ACTION_UP, 5100, 100);
        // The horizontal centre may move by at most 1 pixel after the refused drag.
        assertEquals(before[0], centre(screen)[0], 1f);

        ((ImageFilterGridView) screen.findViewById(R.id.horizontal_grid)).performItemClick(null, 0, 0);
        float[] after = centre(screen);
        // Rotating afterwards keeps the centre within 2 pixels on both axes, so the turn happens
        // about the image's current place.
        assertEquals(before[0], after[0], 2f);
        assertEquals(before[1], after[1], 2f);
    }
}
