package com.lorsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.GuideActivity;
import com.lorsalia.view.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(5, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.home_tabs)).getChildAt(0)).getChildCount());
        SwipeRecyclerView home = (SwipeRecyclerView) screen.findViewById(R.id.id_recyclerview);
        for (int i = 0; i < 100 && home.getListView().getAdapter().getItemCount() < 5; i++) AppHost.run(100);
        assertTrue(home.getListView().getAdapter().getItemCount() >= 5);
    }
}
