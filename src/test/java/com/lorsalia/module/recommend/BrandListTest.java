/*
 * Finds the brands list in the main screen's tab 2 and compares the brand ids held by its adapter
 * with an expected ordered list. It polls through MainScreen.waitFor until they match. The test
 * that clears a praise count in the stub Store restores the old value in a finally block.
 */
package com.lorsalia.module.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.MainScreen;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.module.recommend.adapter.MerchantListAdapter;
import com.lorsalia.module.recommend.fragment.RecomendFragment;
import com.lorsalia.module.recommend.model.MerchantInfo;
import com.lorsalia.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/** The brands tab: recommended brands of the area, paged, and opening one. */
@RunWith(AppTestRunner.class)
public class BrandListTest {

    /**
     * Reads ids from the adapter's data, not from the visible rows, so rows not yet laid out still
     * count; a null list gives an empty result.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<String>();
        List<MerchantInfo> infos = ((MerchantListAdapter) list.getAdapter()).getList();
        if (infos != null) for (MerchantInfo m : infos) ids.add(m.getBrandId());
        return ids;
    }

    /**
     * Waits until the ids equal the expected ones exactly, order included, so a missing, extra or
     * reordered brand keeps the condition false.
     */
    private static void expect(final RecyclerView list, final String... ids) throws Exception {
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                return ids(list).equals(Arrays.asList(ids));
            }
        });
    }

    /**
     * Switches to tab index 2 and returns the RecyclerView inside the RecomendFragment's
     * SwipeRecyclerView. If no such fragment is attached, it fails with an AssertionError.
     */
    private static RecyclerView brands(FrameworkActivity screen) throws Exception {
        MainScreen.tab(screen, 2);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecomendFragment) return ((SwipeRecyclerView) f.getView().findViewById(R.id.id_recyclerview)).getListView();
        }
        throw new AssertionError("no brands tab");
    }

    @Test
    public void listsTheBrandsAndLoadsTheNextPageAtTheEnd() throws Exception {
        RecyclerView list = brands(MainScreen.open());
        expect(list, "201", "202", "203", "204", "205", "206", "207", "208", "209", "210");
        // Scrolling to the last of the ten rows should fetch the next page: three more brands, 211
        // to 213, appended after the first ten.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        expect(list, "201", "202", "203", "204", "205", "206", "207", "208", "209", "210", "211", "212", "213");
    }

    @Test
    public void aRecycledRowOfABrandWithoutAPraiseCountShowsZero() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        // setPraiseCount returns the previous count, which the finally block puts back.
        Integer count = Store.setPraiseCount("210", null);
        try {
            final RecyclerView list = brands(screen);
            expect(list, "201", "202", "203", "204", "205", "206", "207", "208", "209", "210");
            // Position 9 is the tenth row, brand 210, whose praise count was just cleared.
            list.smoothScrollToPosition(9);
            // findViewHolderForAdapterPosition returns null until that row is laid out after the
            // smooth scroll.
            MainScreen.waitFor(new MainScreen.Condition() {
                public boolean holds() {
                    return list.findViewHolderForAdapterPosition(9) != null;
                }
            });
            View row = list.findViewHolderForAdapterPosition(9).itemView;
            assertEquals("0", ((TextView) row.findViewById(R.id.zan_count)).getText().toString());
        } finally {
            Store.setPraiseCount("210", count);
        }
    }

    @Test
    public void tappingABrandOpensItsDetailWithTheCity() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        RecyclerView list = brands(screen);
        expect(list, "201", "202", "203", "204", "205", "206", "207", "208", "209", "210");
        // Row 1 holds brand 202.
        list.scrollToPosition(1);
        AppHost.run(200);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_event).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("202", intent.getStringExtra("brandId"));
        assertEquals("110100", intent.getStringExtra("city"));
        // The -1 default comes back, so either no tag extra is set or it is -1.
        assertEquals(-1, intent.getIntExtra("tag", -1));
    }
}
