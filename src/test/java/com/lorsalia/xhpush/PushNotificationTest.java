/*
 * These tests cover push delivery, storage and restarts. connect starts the push service with the
 * app key and polls the "serviceCode" preference until it reads 0. Messages are posted to a stub
 * push server as bodies built by body. notificationWith polls the shadow NotificationManager for a
 * notification with matching text, so the test can inspect the intent saved in its content
 * PendingIntent. Other tests use the message database helper, the local message store, the message
 * provider, and the alarm and boot receivers directly. tearDown stops the client so its connection
 * does not carry into the next test.
 */
package com.lorsalia.xhpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.application.AppApplication;
import com.lorsalia.db.PushMessageInforColumn;
import com.lorsalia.db.PushMessageInforHelper;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.netty.MobileClient;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.PushServer;

@RunWith(AppTestRunner.class)
public class PushNotificationTest {

    /**
     * The same key is given to the service and to every post, so posts reach this client.
     */
    private static final String APP_KEY = "YOUR_PUSH_APP_KEY";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.start(app);
    }

    @After
    public void tearDown() {
        if (MobileClient.getInstance() != null) MobileClient.getInstance().stop();
    }

    /** Starts the push client as the main screen's task does and waits for the connection. */
    private void connect() throws Exception {
        AppApplication.getService().start(APP_KEY);
        // The preference defaults to 6 when unset. This polls up to about 5 s (100 × 50 ms) for 0.
        for (int i = 0; i < 100 && SharedPreferencesUtil.readInt("serviceCode", 6) != 0; i++) AppHost.run(50);
        assertEquals(0, SharedPreferencesUtil.readInt("serviceCode", 6));
    }

    /** The notification showing this text, waiting up to about 5 s for it. */
    private Notification notificationWith(String text) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                // String.valueOf turns a missing text into "null", so equals never sees a null
                // argument.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
            }
            AppHost.run(50);
        }
        // This returns null after about 5 s with no match.
        return null;
    }

    private static String body(int type, String content) {
        // For example, body(30, "\"a\":1") gives {"activityType":30,"content":{"a":1}}.
        return "{\"activityType\":" + type + ",\"content\":{" + content + "}}";
    }

    @Test
    public void postedMessageShowsANotificationThatOpensTheActivity() throws Exception {
        connect();
        // The nanoTime suffix makes the text unique, so an older notification cannot match.
        String text = "满200减50 " + System.nanoTime();
        PushServer.post(APP_KEY, body(30, "\"activityID\":\"1012\",\"content\":\"" + text + "\""), new ArrayList<String>());
        Notification n = notificationWith(text);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PromotionDetailActivity.class.getName(), open.getComponent().getClassName());
        // The activityID inside content is expected to arrive as the "activityId" extra.
        assertEquals("1012", open.getStringExtra("activityId"));
    }

    @Test
    public void brandAndShopMessagesOpenTheSellerScreen() throws Exception {
        connect();
        String brand = "品牌 " + System.nanoTime(), shop = "店铺 " + System.nanoTime();
        // Both messages share an activity id. Each one is told apart by its own text.
        PushServer.post(APP_KEY, body(10, "\"activityID\":\"1014\",\"brandId\":\"201\",\"content\":\"" + brand + "\""), null);
        PushServer.post(APP_KEY, body(20, "\"activityID\":\"1014\",\"storeId\":\"3001\",\"distance\":\"800\",\"content\":\"" + shop + "\""), null);
        Intent byBrand = shadowOf(notificationWith(brand).contentIntent).getSavedIntent();
        Intent byShop = shadowOf(notificationWith(shop).contentIntent).getSavedIntent();
        assertEquals(SellerDetailActivity.class.getName(), byBrand.getComponent().getClassName());
        assertEquals("201", byBrand.getStringExtra("brandId"));
        // The brand intent must carry no storeId.
        assertNull(byBrand.getStringExtra("storeId"));
        assertEquals(SellerDetailActivity.class.getName(), byShop.getComponent().getClassName());
        // The shop intent is expected to carry tag 1, the store id, and the distance under the key
        // "distince".
        assertEquals(1, byShop.getIntExtra("tag", 0));
        assertEquals("3001", byShop.getStringExtra("storeId"));
        assertEquals("800", byShop.getStringExtra("distince"));
    }

    @Test
    public void aMessageWithoutContentDoesNotDropTheOthersDeliveredWithIt() throws Exception {
        String text = "满300减80 " + System.nanoTime();
        // Both messages are posted before the client connects, so they wait on the server.
        PushServer.post(APP_KEY, body(30, "\"activityID\":\"1012\",\"content\":\"" + text + "\""), null);
        PushServer.post(APP_KEY, "", null);
        // both come in the client's first sync, 3 s after registration, newest (the empty one) first
        connect();
        // This covers the 3 s delay before the first sync.
        AppHost.run(3000);
        assertNotNull(notificationWith(text));
    }

    @Test
    public void storedMessagesAreReadBack() {
        // open() returns the helper. It is closed once the rows have been read.
        PushMessageInforHelper helper = new PushMessageInforHelper(app).open();
        MessageInfor stored = new MessageInfor();
        stored.setMsgContent("全城刷卡满100减20");
        helper.insert(stored);
        boolean readBack = false;
        // |= makes the flag true if any stored row has the content.
        for (MessageInfor m : helper.getAllMessageInfo()) readBack |= "全城刷卡满100减20".equals(m.getMsgContent());
        helper.close();
        assertTrue(readBack);

        ISimpleDataServiceLocal local = new ISimpleDataServiceLocal();
        MobileRcvMessage msg = new MobileRcvMessage();
        msg.setMessageId(5);
        local.saveMsg(Collections.singletonList(msg));
        // After the empty save, loadMsgs is expected to return nothing, whatever the earlier save
        // held.
        local.saveMsg(new ArrayList<MobileRcvMessage>());
        assertTrue(local.loadMsgs().isEmpty());
    }

    @Test
    public void messageProviderCountsSortsAndUpdatesOneMessage() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues first = new ContentValues(), second = new ContentValues();
        first.put(PushMessageInforColumn.MSG_ID, 1007);
        first.put(PushMessageInforColumn.MSG_IS_READ, 0);
        second.put(PushMessageInforColumn.MSG_ID, 1008);
        second.put(PushMessageInforColumn.MSG_IS_READ, 0);
        // The provider reports one row per inserted value and notifies at least one URI.
        assertEquals(2, resolver.bulkInsert(PushMessageInforColumn.CONTENT_URI, new ContentValues[] {first, second}));
        assertTrue(shadowOf(resolver).getNotifiedUris().size() > 0);

        ContentValues read = new ContentValues();
        read.put(PushMessageInforColumn.MSG_IS_READ, 1);
        // Updating the id-appended URI is expected to change exactly the row with id 1007.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(PushMessageInforColumn.CONTENT_URI, 1007), read, null, null));
        // With ids above 1000 sorted in descending order, 1008 (unread) comes first and 1007 (now
        // read) comes second.
        Cursor c = resolver.query(PushMessageInforColumn.CONTENT_URI, PushMessageInforColumn.PROJECTION,
                PushMessageInforColumn.MSG_ID + ">1000", null, PushMessageInforColumn.MSG_ID + " DESC");
        assertTrue(c.moveToFirst());
        assertEquals(1008, c.getInt(PushMessageInforColumn.MSG_ID_COLUMN));
        assertEquals(0, c.getInt(PushMessageInforColumn.MSG_IS_READ_COLUMN));
        assertTrue(c.moveToNext());
        assertEquals(1, c.getInt(PushMessageInforColumn.MSG_IS_READ_COLUMN));
        c.close();
    }

    @Test
    public void alarmAndSystemEventsRestartAStoppedService() {
        Robolectric.buildService(XhPushService.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Creating the service is expected to schedule a repeating alarm every 300000 ms.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TickAlarmReceiver.class.getName(), tick.getComponent().getClassName());

        // This drains services started so far, so the next read shows only what the receivers
        // start.
        while (shadowOf(app).getNextStartedService() != null) { }
        new TickAlarmReceiver().onReceive(app, tick);
        // Both the tick receiver and the boot receiver are expected to restart the service by its
        // action string.
        assertEquals("com.lorsalia.xhpush.XhPushService", shadowOf(app).getNextStartedService().getAction());
        new XhPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("com.lorsalia.xhpush.XhPushService", shadowOf(app).getNextStartedService().getAction());
    }
}
