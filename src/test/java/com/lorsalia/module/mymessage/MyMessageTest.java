/*
 * Checks the my-messages screen: a logged-in user's messages listed and one opened as a promotion,
 * paging when the list is scrolled to its end, and the move to the login screen when nobody is
 * logged in. Each test starts the app host in setUp. The paging test posts ten push messages
 * before logging in, so the first page is exactly full.
 */
package com.lorsalia.module.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.MainScreen;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.view.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.PushServer;

@RunWith(AppTestRunner.class)
public class MyMessageTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void myMessagesListsTheUsersMessagesAndOpensOne() throws Exception {
        AppHost.logIn("13800000001", "123456");

        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        SwipeRecyclerView list = (SwipeRecyclerView) screen.findViewById(R.id.msg_recyclerview);
        // Waits for three items, then runs more so rows are bound before their texts and views are
        // read.
        for (int i = 0; i < 100 && list.getListView().getAdapter().getItemCount() < 3; i++) AppHost.run(50);
        AppHost.run(200);
        MyMessageAdapter adapter = (MyMessageAdapter) list.getListView().getAdapter();
        assertTrue(adapter.getList().size() >= 3);
        MessageRootContent first = adapter.getList().get(0);
        // A message that opens a promotion carries a non-empty activity id.
        assertFalse(first.messageInfo.activityId.isEmpty());
        assertTrue(AppHost.texts(screen).contains(first.messageInfo.content));

        RecyclerView rows = list.getListView();
        // Child index getHeadersCount() skips the header rows, so this is the first message's row.
        rows.getChildAt(adapter.getHeadersCount()).findViewById(R.id.msg_item).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), open.getComponent().getClassName());
        // The row passes the message's activity id under the key activityId.
        assertEquals(first.messageInfo.activityId, open.getStringExtra("activityId"));
    }

    @Test
    public void scrollingToTheEndOfMyMessagesLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten posts fill the first page. Scrolling to the end then loads three more, thirteen
            // in all.
            PushServer.post("YOUR_PUSH_APP_KEY", "{\"activityType\":10,\"content\":{\"activityID\":\"1014\",\"brandId\":\"201\",\"content\":\"第" + i + "条\"}}", null);
        }
        AppHost.logIn("13800000001", "123456");
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        final RecyclerView rows = ((SwipeRecyclerView) screen.findViewById(R.id.msg_recyclerview)).getListView();
        final MyMessageAdapter adapter = (MyMessageAdapter) rows.getAdapter();
        // The lambda implements MainScreen.Condition's single method holds.
        MainScreen.waitFor(() -> adapter.getList() != null && adapter.getList().size() == 10);
        AppHost.run(200);

        // Scrolling to the last adapter position is what asks for the next page.
        rows.smoothScrollToPosition(adapter.getItemCount() - 1);
        MainScreen.waitFor(() -> adapter.getList().size() == 13);
    }

    @Test
    public void withoutALoginMyMessagesOpensTheLoginScreen() {
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
