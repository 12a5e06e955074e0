/*
 * Switches the main screen to the search tab and submits or types queries into its SearchView. It
 * reads the result adapter's data as "type:id" strings and compares them through
 * MainScreen.waitFor. Hits of type 2 open a brand's SellerDetailActivity, type 1 a
 * PromotionDetailActivity, and type 3 a store's SellerDetailActivity with tag 1. The praise test
 * clears brand 202's count in the stub Store and restores it in a finally block.
 */
package com.lorsalia.module.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.MainScreen;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.module.search.adapter.SearchListAdapter;
import com.lorsalia.module.search.fragment.SearchFragment;
import com.lorsalia.module.search.model.SearchContentInfo;
import com.lorsalia.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/** The search tab: keyword search over events, brands and stores, paged; the search history; opening a hit. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * Tab index 3 holds the search page. Returns the fragment's root view, or fails with an
     * AssertionError if no SearchFragment is attached.
     */
    private static View search(FrameworkActivity screen) throws Exception {
        MainScreen.tab(screen, 3);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) return f.getView();
        }
        throw new AssertionError("no search tab");
    }

    private static RecyclerView results(View page) {
        return ((SwipeRecyclerView) page.findViewById(R.id.id_recyclerview)).getListView();
    }

    /**
     * Builds keys such as "2:211" from each hit's type and id, taken from the adapter's data; a
     * null list gives an empty result.
     */
    private static List<String> hits(View page) {
        List<String> hits = new ArrayList<String>();
        List<SearchContentInfo> infos = ((SearchListAdapter) results(page).getAdapter()).getList();
        if (infos != null) for (SearchContentInfo i : infos) hits.add(i.getType() + ":" + i.getId());
        return hits;
    }

    /**
     * Polls until the hits equal the expected ones in the same order, so a change in ranking fails
     * too.
     */
    private static void expect(final View page, final String... hits) throws Exception {
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                return hits(page).equals(Arrays.asList(hits));
            }
        });
    }

    @Test
    public void aSubmittedKeywordListsTheBestHitsFirstAndPagesOn() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View page = search(screen);
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("店", true);
        String[] first = {"2:211", "1:1001", "3:3007", "3:3012", "3:3014", "3:3015", "3:3016", "3:3017", "3:3001", "3:3003"};
        expect(page, first);
        RecyclerView list = results(page);
        // Scrolling to the last of the first ten hits loads ten more. That gives twenty, the first
        // ten in their original order followed by the new ones.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        List<String> all = new ArrayList<String>(Arrays.asList(first));
        all.addAll(Arrays.asList("3:3004", "3:3005", "3:3006", "3:3008", "3:3009", "3:3010", "3:3013", "3:3002", "3:3018", "1:1014"));
        expect(page, all.toArray(new String[0]));
    }

    @Test
    public void submittedKeywordsAreOfferedWhileTypingAndAPickFillsTheBox() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View page = search(screen);
        SearchView box = (SearchView) screen.findViewById(R.id.search_view);
        box.setQuery("烤鸭", false); // typed (the history lookup runs), then submitted
        AppHost.run(300);
        box.setQuery("烤鸭", true);
        expect(page, "2:202", "1:1010", "3:3003", "3:3004");
        final RecyclerView history = (RecyclerView) page.findViewById(R.id.id_searchview);
        // After a submit, the history list is hidden.
        assertEquals(View.GONE, history.getVisibility());

        // Typing without submitting brings the history list back. The wait needs it visible with
        // exactly one row, the single keyword submitted so far.
        box.setQuery("鼓", false);
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                return history.getVisibility() == View.VISIBLE && history.getChildCount() == 1;
            }
        });
        View entry = history.getChildAt(0);
        assertEquals("烤鸭", ((TextView) entry.findViewById(R.id.search_content)).getText().toString());
        entry.performClick();
        assertEquals("烤鸭", box.getQuery().toString());
        expect(page, "2:202", "1:1010", "3:3003", "3:3004"); // filled in, not searched again
    }

    @Test
    public void aHitWithoutAPraiseCountShowsZeroInARowOfAnEarlierSearch() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View page = search(screen);
        Integer count = Store.setPraiseCount("202", null);
        try {
            SearchView box = (SearchView) screen.findViewById(R.id.search_view);
            // The search for the first keyword fills rows before the second search, so the zero is
            // checked in a row that last showed a different hit.
            box.setQuery("店", true);
            expect(page, "2:211", "1:1001", "3:3007", "3:3012", "3:3014", "3:3015", "3:3016", "3:3017", "3:3001", "3:3003");
            box.setQuery("烤鸭", true);
            expect(page, "2:202", "1:1010", "3:3003", "3:3004");
            AppHost.run(200);
            // Position 0 is hit 2:202, the brand whose praise count was set to null.
            View row = results(page).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("0", ((TextView) row.findViewById(R.id.zan_count)).getText().toString());
        } finally {
            Store.setPraiseCount("202", count);
        }
    }

    @Test
    public void tappingAHitOpensTheDetailOfItsKind() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View page = search(screen);
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("烤鸭", true);
        expect(page, "2:202", "1:1010", "3:3003", "3:3004");
        RecyclerView list = results(page);
        // Gives the list time to lay out its rows, since findViewHolderForAdapterPosition returns
        // null for rows not laid out.
        AppHost.run(200);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_event).performClick();
        // Each getNextStartedActivity call takes the next intent off the queue, so the three taps
        // are checked one after another.
        Intent brand = shadowOf(screen).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("202", brand.getStringExtra("brandId"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_event).performClick();
        Intent event = shadowOf(screen).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("1010", event.getStringExtra("activityId"));

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_event).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), store.getComponent().getClassName());
        // Store hits pass tag 1 with the storeId, the same extras the store tests use to open
        // SellerDetailActivity.
        assertEquals(1, store.getIntExtra("tag", 0));
        assertEquals("3003", store.getStringExtra("storeId"));
    }
}
