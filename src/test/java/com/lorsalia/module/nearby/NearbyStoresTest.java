/*
 * Tests the nearby tab of the main screen: stores listed by distance from a simulated position, a
 * second page loaded at the list's end, a tap opening the store's detail, and the empty state when
 * there is no fix or the position is outside Beijing. locate grants the location permissions and
 * feeds a fix, with city and district in its extras, to the shadow LocationManager. nearby
 * switches to the tab and returns its fragment's view, and expect polls until the adapter's store
 * ids equal the given list in order.
 */
package com.lorsalia.module.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.MainScreen;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The nearby tab: stores around the device's position (Beijing only), paged, and opening one. */
@RunWith(AppTestRunner.class)
public class NearbyStoresTest {

    /** The device is at (lon, lat) in the city and district the location service names. */
    private static void locate(double lon, double lat, String city, String district) {
        // Both location permissions are granted before the fix is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        // City and district travel in the fix's extras bundle. The district shows in the toolbar,
        // as the first test checks.
        Bundle extras = new Bundle();
        extras.putString("city", city);
        extras.putString("district", district);
        location.setExtras(extras);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow manager hands the fix to the listeners registered with it.
        shadowOf(manager).simulateLocation(location);
    }

    private static View nearby(FrameworkActivity screen) throws Exception {
        // Tab index 1 is the nearby tab. Its view is taken from the first NearbyFragment found,
        // and the lookup throws if there is none.
        MainScreen.tab(screen, 1);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof NearbyFragment) return f.getView();
        }
        throw new AssertionError("no nearby tab");
    }

    private static List<String> ids(View page) {
        List<String> ids = new ArrayList<String>();
        RecyclerView list = ((SwipeRecyclerView) page.findViewById(R.id.id_recyclerview)).getListView();
        List<MerchantNearbyInfo> infos = ((MerchantNearbyListAdapter) list.getAdapter()).getList();
        // A null list means nothing has loaded yet, which gives an empty id list.
        if (infos != null) for (MerchantNearbyInfo s : infos) ids.add(s.getStoreId());
        return ids;
    }

    private static void expect(final View page, final String... ids) throws Exception {
        // Exact match in order: a longer list or another order keeps the wait going.
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                return ids(page).equals(Arrays.asList(ids));
            }
        });
    }

    @Test
    public void listsStoresNearestFirstAndLoadsTheNextPageAtTheEnd() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        locate(116.3162, 39.9812, "北京市", "海淀区");
        View page = nearby(screen);
        expect(page, "3005", "3008", "3010", "3013", "3011", "3003", "3016", "3002", "3001", "3017");
        assertEquals("海淀区", screen.getBaseToolbar().getTopLeftText().getText().toString());
        RecyclerView list = ((SwipeRecyclerView) page.findViewById(R.id.id_recyclerview)).getListView();
        // Scrolling to the last row asks for the next page, which appends eight more stores after
        // the first ten.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        expect(page, "3005", "3008", "3010", "3013", "3011", "3003", "3016", "3002", "3001", "3017",
                "3012", "3015", "3006", "3009", "3007", "3014", "3004", "3018");
    }

    @Test
    public void tappingAStoreOpensItsDetailWithTheDistance() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        locate(116.3162, 39.9812, "北京市", "海淀区");
        View page = nearby(screen);
        expect(page, "3005", "3008", "3010", "3013", "3011", "3003", "3016", "3002", "3001", "3017");
        RecyclerView list = ((SwipeRecyclerView) page.findViewById(R.id.id_recyclerview)).getListView();
        // Position 1 is the second-nearest store, 3008, 320 m away.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("320m", ((TextView) row.findViewById(R.id.shop_distance)).getText().toString());
        // Down and up at the row's center, 50 ms apart, are sent to the list rather than clicked
        // on the row, so the tap goes through the list's own touch handling.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("tag", 0));
        assertEquals("3008", intent.getStringExtra("storeId"));
        // The distance text goes to the detail screen under the extra key distince.
        assertEquals("320m", intent.getStringExtra("distince"));
    }

    @Test
    public void withoutAFixOrOutsideBeijingNoStoresAreAskedFor() throws Exception {
        FrameworkActivity screen = MainScreen.open();
        // No location is simulated, so the tab shows the location error text and a toast.
        View page = nearby(screen);
        final TextView empty = (TextView) page.findViewById(R.id.empty_view);
        MainScreen.waitFor(new MainScreen.Condition() {
            public boolean holds() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(screen.getString(R.string.location_error), empty.getText().toString());
        assertTrue(ShadowToast.showedToast("定位失败，稍后重试"));

        // A fix outside Beijing. Leaving the tab and coming back makes it check the position
        // again.
        locate(121.47, 31.23, "上海市", "黄浦区");
        MainScreen.tab(screen, 0);
        MainScreen.tab(screen, 1);
        AppHost.run(500);
        assertTrue(ShadowToast.showedToast("目前只支持北京地区使用."));
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The out-of-area position leaves the list with no store ids at all.
        assertEquals(0, ids(page).size());
    }
}
