/*
 * Drives the app's first start under Robolectric through AppHost. The splash hands over to the
 * guide, and the guide's start button hands over to the main screen. A back press on the splash
 * must cancel that hand-over. Each test calls AppHost.start before building any activity, so that
 * the replacement servers and the bound push service are there when the screens need them.
 */
package com.lorsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.GuideActivity;
import com.lorsalia.view.SwipeRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLeadsThroughTheGuideToTheMainScreenWithTheHomeList() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
        AppHost.runUntilStarted(screen);
        screen = AppHost.next(screen);
        assertTrue(screen instanceof GuideActivity);

        screen.findViewById(R.id.btn_guide_start).performClick();
        screen = AppHost.next(screen);
        assertTrue(screen instanceof FrameworkActivity);
        // The first child of home_tabs holds the tab buttons, so five children means the bar has
        // five tabs; MainScreen.tab clicks the children of this same group by position.
        assertEquals(5, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.home_tabs)).getChildAt(0)).getChildCount());
        SwipeRecyclerView home = (SwipeRecyclerView) screen.findViewById(R.id.id_recyclerview);
        // The home list fills from a server reply that arrives on another thread. The looper
        // therefore runs in 100 ms steps, for about 10 s at most, until five items are there.
        for (int i = 0; i < 100 && home.getListView().getAdapter().getItemCount() < 5; i++) AppHost.run(100);
        assertTrue(home.getListView().getAdapter().getItemCount() >= 5);
    }

    @Test
    public void backOnTheSplashLeavesTheAppWithNoScreenOpeningLater() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advancing the main looper's clock six seconds lets any pending splash timer fire; after
        // the back press and destroy it must start no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
