/*
 * Drives the comment screen of a promotion end to end under Robolectric. Each test opens a
 * promotion by id through the comments helper, logging in first if asked, and then checks what the
 * CommentAdapter holds and how the rows, the options popup and the input box respond. The helpers
 * build on each other: list takes the inner ListView, adapter unwraps the CommentAdapter, options
 * creates the rows before tapping one, and ids and collect flatten adapter items or view trees
 * into plain lists. Tests that post call comments a second time on the same id and read back what
 * the first screen sent to the server.
 */
package com.lorsalia.module.comments;

import static com.lorsalia.module.promotion.PromotionDetailTest.logIn;
import static com.lorsalia.module.promotion.PromotionDetailTest.toastAfter;
import static com.lorsalia.module.setting.MyAccountTest.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.promotion.PromotionDetailTest;
import com.lorsalia.view.SwipeListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CommentsTest {

    /** Opens the promotion, then its comments through the bottom bar; waits for the list. */
    private static Activity comments(String activityId, boolean logIn) throws Exception {
        Activity promotion = PromotionDetailTest.open(activityId);
        // Login happens after the promotion is open and before the bottom bar is tapped, so the
        // comment screen starts with the session already in place.
        if (logIn) logIn();
        promotion.findViewById(R.id.layout_bottom).performClick();
        // AppHost.next returns the activity the promotion screen started, and the instanceof check
        // fails early if the bar opened something else.
        Activity screen = AppHost.next(promotion);
        assertTrue(screen instanceof CommentActivity);
        // Polls up to 100 times in 100 ms steps until the adapter has rows or the empty marker is
        // visible. Either outcome ends the wait, which lets the test for a promotion without
        // comments use this helper too.
        for (int i = 0; i < 100 && adapter(screen).getCount() == 0 && screen.findViewById(R.id.no_comment).getVisibility() != View.VISIBLE; i++) {
            AppHost.run(100);
        }
        AppHost.run(300);
        return screen;
    }

    private static ListView list(Activity screen) {
        // SwipeListView wraps the real ListView, and the adapter and the row views belong to that
        // inner list.
        return ((SwipeListView) screen.findViewById(R.id.listview_comments)).getListView();
    }

    private static CommentAdapter adapter(Activity screen) {
        android.widget.ListAdapter a = list(screen).getAdapter();
        // A ListView with header or footer views reports a HeaderViewListAdapter, so the wrapped
        // adapter is taken out before the cast.
        return (CommentAdapter) (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** Taps the comment of the row at the position; returns the options popup it opened. */
    private static View options(Activity screen, int position) {
        ListView list = list(screen);
        // Robolectric does not create list rows on its own; populateItems builds the child views
        // so that getChildAt can reach the row.
        shadowOf(list).populateItems();
        // Child indexes count from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.layout_comment).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static void collect(View view, java.util.List<String> texts) {
        // Visits the tree depth first, adding a TextView's text before its children, so texts come
        // out in layout order; buttons are TextViews and are collected too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static String[] ids(CommentAdapter adapter) {
        String[] ids = new String[adapter.getCount()];
        for (int i = 0; i < ids.length; i++) ids[i] = adapter.getItem(i).getCommentId();
        return ids;
    }

    @Test
    public void listsHotCommentsThenTheLatestWithTheirQuotes() throws Exception {
        Activity screen = comments("1014", false);
        CommentAdapter adapter = adapter(screen);
        // Hot comments come first and the latest comments follow, so 9001 to 9003 show up in both
        // sections.
        assertEquals(Arrays.asList("9001", "9003", "9002", "9005", "9004", "9003", "9002", "9001"), Arrays.asList(ids(adapter)));
        // Type 1 marks a hot comment and type 2 a latest one; index 3 is the first latest item,
        // which is the row that carries the section heading.
        assertEquals(1, adapter.getItem(0).getCommentType());
        assertEquals(2, adapter.getItem(3).getCommentType());
        // A null convertView makes getView build a fresh row for position 4, whatever the ListView
        // has laid out.
        View row = adapter.getView(4, null, list(screen));
        assertEquals("最新评论", ((TextView) adapter.getView(3, null, list(screen)).findViewById(R.id.tv_comment_head)).getText().toString());
        assertEquals("明白了，谢谢！", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("2024-01-03", ((TextView) row.findViewById(R.id.tv_comment_time)).getText().toString());
        // 9004 quotes 9002 and 9003: two floors, numbered from the oldest
        assertEquals(2, adapter.getItem(4).getParent().size());
        java.util.List<String> floors = new java.util.ArrayList<String>();
        collect(row.findViewById(R.id.layout_comment_floors), floors);
        // Each floor gives its author, its floor number and its text in that order, because
        // collect reads a floor's TextViews in layout order.
        assertEquals(Arrays.asList("燕小白", "1", "烤鸭店也参加吗？", "北辰", "2", "参加的，主食是指荷叶饼和面。").toString(), floors.toString());
    }

    @Test
    public void upVoteCountsOnceAndShowsTheNewCount() throws Exception {
        Activity screen = comments("1013", true);
        assertEquals("9006", adapter(screen).getItem(0).getCommentId());
        int before = adapter(screen).getItem(0).getUpAmount();
        Button up = (Button) options(screen, 0).findViewById(R.id.bt_comment_up);
        // The button label is the adapter's count followed by a suffix, which ties the button to
        // the item before the tap.
        assertEquals(before + "赞", up.getText().toString());
        up.performClick();
        // The vote goes through the server, so the label is polled up to 50 times until it shows
        // the count plus one.
        for (int i = 0; i < 50 && !up.getText().toString().equals((before + 1) + "赞"); i++) AppHost.run(100);
        assertEquals((before + 1) + "赞", up.getText().toString());
        assertEquals(before + 1, adapter(screen).getItem(0).getUpAmount());
        // Reopening the popup builds it from the updated item, and its up button is disabled after
        // the vote.
        assertTrue(!options(screen, 0).findViewById(R.id.bt_comment_up).isEnabled());
    }

    @Test
    public void replyQuotesTheCommentAndTheServerKeepsIt() throws Exception {
        Activity screen = comments("1012", true);
        assertEquals("9008", adapter(screen).getItem(0).getCommentId());
        options(screen, 0).findViewById(R.id.bt_comment_reply).performClick();
        EditText edit = (EditText) screen.findViewById(R.id.et_write_comment);
        // Tapping reply puts the input box into reply mode, and its hint names the author of the
        // quoted comment.
        assertEquals("回复 燕小白", edit.getHint().toString());
        edit.setText("第三次也能用吗？");
        screen.findViewById(R.id.bt_commit_comment).performClick();
        assertEquals("评论成功", toastAfter("评论成功"));
        Comment mine = adapter(screen).getItem(0);
        assertEquals("第三次也能用吗？", mine.getContent());
        assertEquals("9008", mine.getParent().get(0).getCommentId());

        // This fresh screen is not logged in and reads the list again, so the reply and its quote
        // must have been stored by the server.
        Activity again = comments("1012", false);
        Comment kept = adapter(again).getItem(0);
        assertEquals("第三次也能用吗？", kept.getContent());
        assertEquals("9008", kept.getParent().get(0).getCommentId());
    }

    @Test
    public void replyGoesOverHttpsAndShowsWhenTheCommentCameWithoutItsParentList() throws Exception {
        Activity screen = comments("1013", true);
        Comment first = adapter(screen).getItem(0);
        assertEquals("9006", first.getCommentId());
        first.setParent(null); // "parent" may be left out of a list reply for a comment that quotes none
        // The recorded calls are taken before the reply is sent and read only after the toast, so
        // the post's request can show up in them.
        java.util.List<String> urls = calls("getRequestQueue");
        options(screen, 0).findViewById(R.id.bt_comment_reply).performClick();
        ((EditText) screen.findViewById(R.id.et_write_comment)).setText("周末也有这个活动吗？");
        screen.findViewById(R.id.bt_commit_comment).performClick();
        assertEquals("评论成功", toastAfter("评论成功"));
        Comment mine = null;
        // The reply has no fixed index here, so the adapter is searched by content; if nothing
        // matches, mine stays null and the assertion below fails.
        for (int i = 0; i < adapter(screen).getCount(); i++) {
            if ("周末也有这个活动吗？".equals(adapter(screen).getItem(i).getContent())) mine = adapter(screen).getItem(i);
        }
        // The reply's parents must be exactly the quoted comment, even though that comment's own
        // parent list was cleared.
        assertEquals(Arrays.asList(first), mine.getParent());
        boolean sent = false;
        // Iterates over a copy of the recorded urls, and the failure message prints all of them.
        for (String url : new java.util.ArrayList<String>(urls)) sent |= url.equals("https://svc.sample-host.example/credit/comment/adComment.xhtm");
        assertTrue(urls.toString(), sent);
    }

    @Test
    public void postedCommentShowsFirstAmongTheLatest() throws Exception {
        Activity screen = comments("1013", true);
        int hot = 0;
        while (hot < adapter(screen).getCount() && adapter(screen).getItem(hot).getCommentType() != 2) hot++;
        EditText edit = (EditText) screen.findViewById(R.id.et_write_comment);
        edit.setText("周二的场次真不少 [微笑]");
        screen.findViewById(R.id.bt_commit_comment).performClick();
        assertEquals("评论成功", toastAfter("评论成功"));
        // An empty box shows that the input is cleared after a successful post.
        assertEquals("", edit.getText().toString());
        assertEquals("周二的场次真不少 [微笑]", adapter(screen).getItem(hot).getContent());
        assertEquals(2, adapter(screen).getItem(hot).getCommentType());

        Activity again = comments("1013", false);
        assertEquals("周二的场次真不少 [微笑]", adapter(again).getItem(hot).getContent());
    }

    @Test
    public void copyPutsTheCommentOnTheClipboard() throws Exception {
        Activity screen = comments("1014", false);
        options(screen, 0).findViewById(R.id.bt_comment_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("炸酱面真的五折，周末排队的人不少。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutPostingOrVotingAsksToLogInAndBadTextIsNotSent() throws Exception {
        Activity screen = comments("1014", false);
        EditText edit = (EditText) screen.findViewById(R.id.et_write_comment);
        edit.setText("未登录");
        screen.findViewById(R.id.bt_commit_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        options(screen, 0).findViewById(R.id.bt_comment_up).performClick();
        assertEquals("登录后才能点赞", ShadowToast.getTextOfLatestToast());

        logIn();
        int count = adapter(screen).getCount();
        edit.setText("   ");
        screen.findViewById(R.id.bt_commit_comment).performClick();
        char[] tooLong = new char[1001];
        Arrays.fill(tooLong, '长');
        edit.setText(new String(tooLong));
        screen.findViewById(R.id.bt_commit_comment).performClick();
        assertEquals("评论字数不能超过1000", ShadowToast.getTextOfLatestToast());
        // One second of app time gives any request sent by mistake time to land before the count
        // is compared.
        AppHost.run(1000);
        assertEquals(count, adapter(screen).getCount());

        // Promotion 1010 has no comments, so the helper's wait ends on the empty marker rather
        // than on rows.
        Activity none = comments("1010", false);
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_comment).getVisibility());
    }
}
