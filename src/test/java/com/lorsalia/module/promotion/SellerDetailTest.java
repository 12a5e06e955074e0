/*
 * Drives the seller detail screen under Robolectric, both for a brand opened by brandId and for a
 * single store opened with tag 1 and a storeId. It checks the text the screen loads, the screens
 * it starts and its dialogs. Every test goes through open(), which starts AppHost and waits for
 * the title. Tests then read views with text() or take the next started activity from the
 * Robolectric shadow. The test that changes data in the stub Store puts it back in a finally
 * block, so later tests see it unchanged.
 */
package com.lorsalia.module.promotion;

import static com.lorsalia.module.promotion.PromotionDetailTest.logIn;
import static com.lorsalia.module.promotion.PromotionDetailTest.shows;
import static com.lorsalia.module.promotion.PromotionDetailTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.location.ShopLocationActivity;
import com.lorsalia.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

@RunWith(AppTestRunner.class)
public class SellerDetailTest {

    /**
     * Starts AppHost on the Robolectric application before building the activity, then runs
     * setup() so create, start and resume have all happened. setClass changes the caller's intent
     * in place, so the caller's extras travel with it. Returns only after waitForText on the title
     * view, so callers can read loaded values straight away.
     */
    private static Activity open(Intent intent) throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(SellerDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), SellerDetailActivity.class)).setup().get();
        waitForText(screen, R.id.tv_title);
        return screen;
    }

    /**
     * Reads a TextView's current text as a String; a view of another type under that id fails with
     * a ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void brandShowsItsDetailsAndPromotions() throws Exception {
        Activity screen = open(new Intent().putExtra("brandId", "202").putExtra("activityId", "1014"));
        assertEquals("鼓楼烤鸭坊", text(screen, R.id.tv_title));
        assertEquals("2家", text(screen, R.id.tv_seller_store_count));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_seller_intro).getVisibility());
        ListView promotions = (ListView) screen.findViewById(R.id.lv_promotion);
        assertTrue(promotions.getAdapter().getCount() > 0);
        // Builds the first row through the adapter rather than taking it from the laid-out list,
        // then taps its promotion layout, which should start the promotion detail.
        promotions.getAdapter().getView(0, null, promotions).findViewById(R.id.layout_item_promotion).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Only checks that the passed activityId is all digits, not which promotion it is.
        assertTrue(detail.getStringExtra("activityId").matches("\\d+"));
    }

    @Test
    public void aRefreshedPromotionWithoutCardsHidesTheCardRow() throws Exception {
        Activity screen = open(new Intent().putExtra("brandId", "201"));
        ListView promotions = (ListView) screen.findViewById(R.id.lv_promotion);
        // getChildAt(0) returns null until the ListView has laid out a row, so AppHost.run gives
        // it time first.
        AppHost.run(200);
        assertEquals(View.VISIBLE, promotions.getChildAt(0).findViewById(R.id.layout_card_type).getVisibility()); // 1014
        List<String> cards = Store.cardsOf("1014");
        // The copy lets the finally block put the cards back even when an assertion below fails.
        List<String> saved = new ArrayList<String>(cards);
        cards.clear();
        try {
            ((SellerDetailActivity) screen).onRefresh();
            // Polls at most 50 times, 100 per AppHost.run call, and stops as soon as the row is no
            // longer VISIBLE. The assertion then requires INVISIBLE specifically, so GONE would
            // fail too.
            for (int i = 0; i < 50 && promotions.getChildAt(0).findViewById(R.id.layout_card_type).getVisibility() == View.VISIBLE; i++) AppHost.run(100);
            assertEquals(View.INVISIBLE, promotions.getChildAt(0).findViewById(R.id.layout_card_type).getVisibility());
        } finally {
            cards.addAll(saved);
        }
    }

    @Test
    public void storesOfTheBrandListAndOpenAStoreWithItsDistance() throws Exception {
        Activity brand = open(new Intent().putExtra("brandId", "201"));
        // The position is saved after the brand screen opens but before the store list opens; the
        // 0m distances expected below are what the list and store screens show with it.
        SharedPreferencesUtil.saveString("longitude", "116.4031");
        SharedPreferencesUtil.saveString("latitude", "39.9372");
        brand.findViewById(R.id.layout_store).performClick();
        Activity stores = AppHost.next(brand);
        assertTrue(stores instanceof StoresActivity);
        waitForText(stores, R.id.tv_store_count);
        assertEquals("共2家门店", text(stores, R.id.tv_store_count));
        RecyclerView list = ((SwipeStoresRecyclerView) stores.findViewById(R.id.rv_store)).getRecyclerView();
        // Creates and binds a holder for position 0 by hand, so the row can be checked without
        // waiting for the RecyclerView to lay out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("胡同炸酱面（南锣店）", ((TextView) row.itemView.findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals("0m", ((TextView) row.itemView.findViewById(R.id.tv_store_distance)).getText().toString());
        row.itemView.performClick();
        Activity store = AppHost.next(stores);
        waitForText(store, R.id.tv_title);
        assertEquals("胡同炸酱面（南锣店）", text(store, R.id.tv_title));
        assertEquals("0m", text(store, R.id.tv_seller_distance));
        // A store's detail hides the store-list entry that the brand screen used to open the list.
        assertEquals(View.GONE, store.findViewById(R.id.layout_store).getVisibility());
    }

    @Test
    public void storeShowsItsAddressAndOpensTheMap() throws Exception {
        // The distance shown comes from the "distince" extra as passed, here 1.2km.
        Activity screen = open(new Intent().putExtra("tag", 1).putExtra("storeId", "3003").putExtra("distince", "1.2km"));
        assertEquals("鼓楼烤鸭坊（鼓楼店）", text(screen, R.id.tv_title));
        assertEquals("西城区鼓楼西街20号", text(screen, R.id.tv_seller_address));
        assertEquals("1.2km", text(screen, R.id.tv_seller_distance));
        assertEquals("其他门店", text(screen, R.id.tv_title_store));
        assertEquals("1家", text(screen, R.id.tv_seller_store_count));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_pic).getVisibility());
        screen.findViewById(R.id.layout_address).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShopLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39.9417, map.getDoubleExtra("sLatitude", 0), 1e-9);
        assertEquals(116.3921, map.getDoubleExtra("sLongitude", 0), 1e-9);
        // The description carries both of the store's phone numbers, joined by a slash.
        assertTrue(map.getStringExtra("sDesc").contains("010-66000003 / 010-66000004"));
    }

    @Test
    public void phoneButtonCallsTheChosenNumber() throws Exception {
        Activity screen = open(new Intent().putExtra("tag", 1).putExtra("storeId", "3003"));
        screen.findViewById(R.id.bt_phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView numbers = dialog.getListView();
        assertEquals(2, numbers.getAdapter().getCount());
        // Picks position 1, the second of the two numbers, so the call must go to the second
        // number rather than the first.
        numbers.performItemClick(null, 1, 1);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-66000004", call.getData().toString());
    }

    @Test
    public void praisingAStoreCountsOnce() throws Exception {
        Activity screen = open(new Intent().putExtra("tag", 1).putExtra("storeId", "3004"));
        // Logs in after the first screen is open and before the tap, so the praise is made as a
        // logged-in user.
        logIn();
        screen.findViewById(R.id.fab_praise).performClick();
        assertTrue(shows(screen, "点赞成功"));
        // A second screen is built for the same store. Its tap shows a different message from the
        // first one, which is how the test checks that the praise counts once.
        Activity again = open(new Intent().putExtra("tag", 1).putExtra("storeId", "3004"));
        again.findViewById(R.id.fab_praise).performClick();
        assertTrue(shows(again, "您已经赞过了"));
    }
}
