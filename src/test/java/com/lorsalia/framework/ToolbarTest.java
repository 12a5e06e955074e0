/*
 * Drives the main screen's toolbar against the stub servers. pickArea opens the area popup from
 * the toolbar's top-left button and clicks a cell of its grid. The lists on the home and brands
 * pages are read back from their adapters as lists of ids. expect polls through MainScreen.waitFor
 * until those ids match exactly and in order. Because of this polling, each check tolerates the
 * asynchronous reload that a new area, a tab change or the toggle sets off.
 */
package com.lorsalia.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.module.homepage.adapter.EventsListAdapter;
import com.lorsalia.module.homepage.fragment.HomePageFragment;
import com.lorsalia.module.homepage.model.EventInfo;
import com.lorsalia.module.recommend.adapter.MerchantListAdapter;
import com.lorsalia.module.recommend.fragment.RecomendFragment;
import com.lorsalia.module.recommend.model.MerchantInfo;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The main screen's toolbar: the area menu (module location) and the all/mine toggle. */
@RunWith(AppTestRunner.class)
public class ToolbarTest {

    /**
     * Returns the root view of the first fragment of the given class that the support fragment
     * manager holds, and fails the test if none is attached.
     */
    private static View page(FrameworkActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads activity ids for the home events adapter and brand ids for the brands adapter. An
     * adapter of another kind, or one with no list yet, gives an empty list, which never matches a
     * non-empty expectation.
     */
    private static List<String> shown(View page) {
        Object adapter = ((SwipeRecyclerView) page.findViewById(R.id.id_recyclerview)).getListView().getAdapter();
        List<String> ids = new ArrayList<String>();
        if (adapter instanceof EventsListAdapter && ((EventsListAdapter) adapter).getList() != null) {
            for (EventInfo e : ((EventsListAdapter) adapter).getList()) ids.add(e.getActivityId());
        } else if (adapter instanceof MerchantListAdapter && ((MerchantListAdapter) adapter).getList() != null) {
            for (MerchantInfo m : ((MerchantListAdapter) adapter).getList()) ids.add(m.getBrandId());
        }
        return ids;
    }

    private static void expect(final View page, final String... ids) throws Exception {
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                // The ids are compared as a whole list, so order and count must both match.
                return shown(page).equals(Arrays.asList(ids));
            }
        });
    }

    /** Opens the area menu and taps the area at the position of the grid. */
    private static void pickArea(FrameworkActivity screen, int position) {
        screen.getBaseToolbar().mTopLeftButton.performClick();
        // The popup is taken as the latest one that the application's shadow recorded. The grid is
        // then clicked at the position, with the view null and the position passed as the id as
        // well.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gridView1)).performItemClick(null, position, position);
    }

    @Test
    public void pickingADistrictShowsItsEventsAndTheWholeCityShowsAllAgain() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View home = page(screen, HomePageFragment.class);
        // With no area picked, the home page shows ten events, highest id first.
        expect(home, "1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005");
        // The district in cell 6 leaves out events 1010 and 1006 and fills the ten places with
        // 1004 and 1003.
        pickArea(screen, 6); // 海淀区
        expect(home, "1014", "1013", "1012", "1011", "1009", "1008", "1007", "1005", "1004", "1003");
        assertEquals("海淀区", screen.getBaseToolbar().mTopLeftButton.getText().toString());
        // The picked area is also stored under area_name in shared preferences, beside the button
        // text.
        assertEquals("海淀区", SharedPreferencesUtil.readString("area_name", ""));

        // Cell 0, the whole-city entry, restores the unfiltered list and sets the button to the
        // city's name instead of the cell's text.
        pickArea(screen, 0); // 全城
        expect(home, "1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005");
        assertEquals("北京市", screen.getBaseToolbar().mTopLeftButton.getText().toString());
    }

    @Test
    public void pickingADistrictOnTheBrandsTabAfterVisitingSearchRefreshesTheBrands() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        // Tab 3, which the test name calls search, is visited before tab 2, the brands tab; this
        // order is the path under test.
        MainScreen.tab(screen, 3);
        MainScreen.tab(screen, 2);
        View brands = page(screen, RecomendFragment.class);
        expect(brands, "201", "202", "203", "204", "205", "206", "207", "208", "209", "210");
        pickArea(screen, 6); // 海淀区
        // Five of the ten brands remain in the district, in the server's order.
        expect(brands, "203", "205", "206", "208", "209");
    }

    @Test
    public void aDistrictPickedOnTheHomeTabIsAppliedOnTheBrandsTab() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        // The brands page is loaded first, the district is then picked on the home tab, and going
        // back to tab 2 must show that district on the button and reload the brands with it.
        MainScreen.tab(screen, 2);
        View brands = page(screen, RecomendFragment.class);
        expect(brands, "201", "202", "203", "204", "205", "206", "207", "208", "209", "210");
        MainScreen.tab(screen, 0);
        pickArea(screen, 6); // 海淀区
        MainScreen.tab(screen, 2);
        assertEquals("海淀区", screen.getBaseToolbar().mTopLeftButton.getText().toString());
        expect(brands, "203", "205", "206", "208", "209");
    }

    @Test
    public void theAllMineToggleShowsTheUsersEventsWithoutFiltersAndBack() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View home = page(screen, HomePageFragment.class);
        expect(home, "1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005");
        // Logging in after the main screen is open. The toggle's visibility is checked only after
        // tab 1 and then tab 0 are visited, so this round trip comes before the check.
        AppHost.logIn("demo@cardapp.example", "demo2024");
        MainScreen.tab(screen, 1);
        MainScreen.tab(screen, 0);
        assertEquals(View.VISIBLE, screen.getBaseToolbar().getChooseExtent().getVisibility());

        screen.getBaseToolbar().getChooseExtent().performClick(); // all -> mine
        // Mine shows only the user's two events and hides the select_layout filter bar.
        expect(home, "1010", "1002");
        assertEquals(View.GONE, home.findViewById(R.id.select_layout).getVisibility());

        screen.getBaseToolbar().getChooseExtent().performClick(); // mine -> all
        // Switching back restores the full ten-item list and shows the filter bar again.
        expect(home, "1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005");
        assertEquals(View.VISIBLE, home.findViewById(R.id.select_layout).getVisibility());
    }
}
