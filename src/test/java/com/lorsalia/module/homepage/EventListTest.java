/*
 * Exercises the home tab of the main screen: paging of the event list, the banners, the bank/card
 * and category filters, and what tapping a row opens. home finds the HomePageFragment's view, and
 * ids reads the activity ids straight from the EventsListAdapter. expect polls until those ids
 * equal an exact list, so the tests check adapter contents rather than drawn rows. atFirstPage
 * waits for the first page before a test changes anything, and each filter is reached through the
 * application's latest popup window.
 */
package com.lorsalia.module.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.MainScreen;
import com.lorsalia.module.homepage.adapter.EventsListAdapter;
import com.lorsalia.module.homepage.fragment.HomePageFragment;
import com.lorsalia.module.homepage.model.EventInfo;
import com.lorsalia.module.mybankcard.BankCardTypeInfoTransfer;
import com.lorsalia.module.mybankcard.BankInfoTransfer;
import com.lorsalia.module.promotion.LinkTextActivity;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The home tab's jobs: the event list of the area, its banners, the bank/card and category filters, opening a row. */
@RunWith(AppTestRunner.class)
public class EventListTest {

    static View home(FrameworkActivity screen) {
        // Returns the view of the first HomePageFragment among the activity's fragments, and ends
        // the test with an AssertionError if there is none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) return f.getView();
        }
        throw new AssertionError("no home fragment");
    }

    static List<String> ids(View home) {
        SwipeRecyclerView list = (SwipeRecyclerView) home.findViewById(R.id.id_recyclerview);
        List<String> ids = new ArrayList<String>();
        List<EventInfo> infos = ((EventsListAdapter) list.getListView().getAdapter()).getList();
        // A null list, before any data has arrived, gives an empty id list instead of an
        // exception.
        if (infos != null) for (EventInfo e : infos) ids.add(e.getActivityId());
        return ids;
    }

    /** Waits for the list to show exactly these ids. */
    static void expect(final View home, final String... ids) throws Exception {
        // Polls up to 100 times in 100 ms steps; the final assertEquals then reports the actual
        // ids if they never matched.
        for (int i = 0; i < 100 && !ids(home).equals(Arrays.asList(ids)); i++) AppHost.run(100);
        assertEquals(Arrays.asList(ids), ids(home));
    }

    /** The area's ten newest events: the list's first page. */
    static final String[] FIRST_PAGE = {"1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005"};

    /** Waits for the home list of the opened main screen to show its first page; returns the home tab's view. */
    static View atFirstPage(FrameworkActivity screen) throws Exception {
        View home = home(screen);
        expect(home, FIRST_PAGE);
        return home;
    }

    @Test
    public void listsTheCitysEventsNewestFirstAndLoadsTheNextPageAtTheEnd() throws Exception {
        View home = atFirstPage(MainScreen.open());
        RecyclerView list = ((SwipeRecyclerView) home.findViewById(R.id.id_recyclerview)).getListView();
        // Reaching the last item loads the next page, so the ten first-page ids are followed by
        // five more, 1004 down to 1000.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        expect(home, "1014", "1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005", "1004", "1003", "1002", "1001", "1000");
    }

    @Test
    public void reachingTheEndWhileTheListRefreshesAddsNoEventTwice() throws Exception {
        View home = atFirstPage(MainScreen.open());
        RecyclerView list = ((SwipeRecyclerView) home.findViewById(R.id.id_recyclerview)).getListView();
        // Stopping one row short of the end and then picking a kind starts a refresh just before
        // the end is reached.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last - 1);
        AppHost.run(200);
        home.findViewById(R.id.select_kind_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gridView)).performItemClick(null, 0, 0); // all kinds: a refresh
        // The end is reached while the refresh is still running; 3 s of app time lets the refresh
        // and any page load both finish.
        list.smoothScrollToPosition(last);
        AppHost.run(3000);
        List<String> ids = ids(home);
        // The first page must come back at the top, and a set as large as the list shows that no
        // id appears twice.
        assertEquals(Arrays.asList(FIRST_PAGE), ids.subList(0, 10));
        assertEquals(ids.toString(), new HashSet<String>(ids).size(), ids.size());
    }

    @Test
    public void bannersShowAboveTheListWithOneDotEach() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        final View home = home(screen);
        final RecyclerView list = ((SwipeRecyclerView) home.findViewById(R.id.id_recyclerview)).getListView();
        // Waits only for some ids rather than the full first page, because only the banner header
        // is checked.
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                return ids(home).size() > 0;
            }
        });
        list.scrollToPosition(0);
        AppHost.run(200);
        // With the list at position 0, the first child is the header row that holds the banner
        // pager.
        View header = list.getChildAt(0);
        ViewPager pager = (ViewPager) header.findViewById(R.id.viewpager_top);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // The dot row has one child per pager page, three for three banners.
        assertEquals(3, ((LinearLayout) header.findViewById(R.id.layout_top_dots)).getChildCount());
    }

    @Test
    public void bankAndCardFilterNarrowsTheListToEventsOfThatCard() throws Exception {
        View home = atFirstPage(MainScreen.open());
        home.findViewById(R.id.select_bank_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView banks = (ListView) popup.getContentView().findViewById(R.id.bank_name_frame);
        final ListView cards = (ListView) popup.getContentView().findViewById(R.id.bank_card_name_frame);
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                // All seven banks must be loaded before the search below, which walks the adapter
                // by position.
                return banks.getAdapter().getCount() == 7;
            }
        });
        int bank = 0;
        while (!"2".equals(((BankInfoTransfer) banks.getAdapter().getItem(bank)).id)) bank++;
        banks.performItemClick(null, bank, bank);
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                // Picking a bank loads its cards, and all three must be present before card 202 is
                // looked for.
                return cards.getAdapter().getCount() == 3;
            }
        });
        int card = 0;
        while (!"202".equals(((BankCardTypeInfoTransfer) cards.getAdapter().getItem(card)).id)) card++;
        cards.performItemClick(null, card, card);
        // Only events 1010 and 1002 belong to card 202. The button shows the chosen bank's name,
        // and the popup has closed.
        expect(home, "1010", "1002");
        assertEquals("北辰银行", ((TextView) home.findViewById(R.id.select_bank_button)).getText().toString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void categoryFilterNarrowsTheListAndShowsTheCategoryName() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View home = atFirstPage(screen);
        home.findViewById(R.id.select_kind_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView);
        // Grid position 3 is the category whose label is the kind_leisure string; picking it
        // leaves events 1013 and 1006.
        grid.performItemClick(null, 3, 3);
        expect(home, "1013", "1006");
        assertEquals(screen.getString(R.string.kind_leisure), ((TextView) home.findViewById(R.id.select_kind_button)).getText().toString());
    }

    @Test
    public void tappingAnEventOpensItsDetailAndAnAdvertisementOpensItsLink() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        View home = atFirstPage(screen);
        RecyclerView list = ((SwipeRecyclerView) home.findViewById(R.id.id_recyclerview)).getListView();
        int headers = 1; // the banner row
        // Adapter position 2 is the second event after the banner row, 1013; scrolling first makes
        // sure its view holder exists.
        list.scrollToPosition(headers + 1);
        AppHost.run(200);
        list.findViewHolderForAdapterPosition(headers + 1).itemView.findViewById(R.id.layout_event).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1013", detail.getStringExtra("activityId"));
        // The detail intent carries the event id together with the area code of the listed area.
        assertEquals("110100", detail.getStringExtra("city"));

        list.scrollToPosition(headers + 3);
        AppHost.run(200);
        // Position 4 holds event 1012, whose tap opens LinkTextActivity with a title and a share
        // link built from the activity id.
        list.findViewHolderForAdapterPosition(headers + 3).itemView.findViewById(R.id.layout_event).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinkTextActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("新卡申请送好礼", link.getStringExtra("title"));
        assertEquals("http://service.credit.example/credit/share/activity.htm?activityId=1012", link.getStringExtra("url"));
    }
}
