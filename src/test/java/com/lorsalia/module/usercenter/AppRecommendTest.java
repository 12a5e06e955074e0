/*
 * These tests check the app recommendation list. open builds the screen and waits for the list
 * adapter to hold the three rows served by the stub server. tap clicks a row with a freshly built
 * view. One test confirms a download, finds it in the shadow DownloadManager, fakes progress to
 * see the row's percentage, and polls the stub Store until the click count for "8" rises. The
 * other test installs a package and expects its row to start that app with the logged-in account.
 */
package com.lorsalia.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.util.DownloadManagerPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.Store;

@RunWith(AppTestRunner.class)
public class AppRecommendTest {

    private Activity screen;
    private ListView list;

    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.listview_recommend);
        // This waits up to about 5 s for three rows, then asserts the exact count.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 3; i++) AppHost.run(100);
        assertEquals(3, list.getAdapter().getCount());
    }

    private void tap(int position) {
        // getView builds a row outside any layout pass. Position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void confirmingAnAppDownloadsItsApkAndCountsTheClick() throws Exception {
        open();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("记账本", ((TextView) row.findViewById(R.id.textview_app_title)).getText().toString());
        // Both counts are taken before the tap so the test can assert an increment of one.
        int clicks = Store.clicksOf("8");
        int queued = downloads().getRequestCount();
        tap(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认下载吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertEquals(queued + 1, downloads().getRequestCount());
        // The newest request is the one just queued by the confirm button.
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads().getRequest(downloads().getRequestCount() - 1));
        assertEquals("http://img.cardapp.example/apk/ledger.apk", download.getUri().toString());
        // On this first visit, the download's progress reaches its row.
        download.setBytesSoFar(512);
        download.setTotalSize(1024);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        // The change notice on DownloadManagerPro's URI is what prompts the screen to refresh the
        // row.
        screen.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
        AppHost.run(200);
        assertEquals("50%", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textview_app_download_rate)).getText().toString());
        // The click is counted asynchronously, so this polls up to about 5 s.
        for (int i = 0; i < 50 && Store.clicksOf("8") == clicks; i++) AppHost.run(100);
        assertEquals(clicks + 1, Store.clicksOf("8"));
    }

    @Test
    public void firstAppOpensTooAndAnInstalledAppStartsWithTheAccount() throws Exception {
        AppHost.logIn("demo@cardapp.example", "demo2024");
        PackageInfo ledger = new PackageInfo();
        ledger.packageName = "com.example.ledger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ledger);
        open();

        // The reset means the non-null check refers only to this tap's dialog.
        ShadowAlertDialog.reset();
        tap(0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Row 1's package is installed here, so it is expected to start directly instead of
        // showing a dialog.
        tap(1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.ledger.LedgerActivity", started.getComponent().getClassName());
        assertEquals("demo@cardapp.example", started.getStringExtra("key_login"));
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textview_app_download_rate)).getText().toString().contains("已安装"));
    }
}
