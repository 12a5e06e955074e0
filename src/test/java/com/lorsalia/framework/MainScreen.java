package com.lorsalia.framework;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorsalia.AppHost;
import com.lorsalia.LogoActivity;
import com.lorsalia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test side: reaches the main screen the way a person does (splash, guide on a first start) and waits on it. */
public final class MainScreen {

    public interface Condition {
        boolean holds();
    }

    /** Starts the app at the splash and follows it to the main screen. */
    public static FrameworkActivity open() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
        AppHost.runUntilStarted(screen);
        screen = AppHost.next(screen);
        if (screen instanceof GuideActivity) {
            screen.findViewById(R.id.btn_guide_start).performClick();
            screen = AppHost.next(screen);
        }
        return (FrameworkActivity) screen;
    }

    /** Taps the tab at the position in the tab bar. */
    public static void tab(Activity screen, int position) throws Exception {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.home_tabs)).getChildAt(0)).getChildAt(position).performClick();
        AppHost.run(300);
    }

    /** Runs the main looper until the condition holds (fails after about 10 s). */
    public static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) AppHost.run(100);
        assertTrue("timed out", condition.holds());
    }
}
