package com.lorsalia;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command (not a test: left out of the test run): runs the app with Robolectric as its host
 * against the replacement servers, as a person would on a first run: splash, guide, its button, main screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
        show(screen, "splash");
        AppHost.runUntilStarted(screen);
        screen = AppHost.next(screen);
        show(screen, "guide");
        screen.findViewById(R.id.btn_guide_start).performClick();
        screen = AppHost.next(screen);
        AppHost.run(3000);
        show(screen, "main");
    }

    private static void show(Activity screen, String name) throws Exception {
        File png = new File("target/screen-" + name + ".png");
        AppHost.screenshot(screen, png);
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        System.out.println("   " + AppHost.texts(screen));
    }
}
