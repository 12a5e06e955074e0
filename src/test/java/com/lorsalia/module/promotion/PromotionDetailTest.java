/*
 * Exercises the promotion detail screen and the screens it leads to: content from the server, a
 * refresh with no cards, praise behind a login, every target in the share panel, comments, brands
 * and their paging, the picture viewer, a link in the text, and the close button. open starts the
 * app host, builds the screen for an activity id and waits for its title; the other public static
 * helpers wait for texts and toasts or log the first user in. Waits are bounded polling loops on
 * AppHost.run that return without failing, leaving the check to the caller's assert. A test that
 * changes the server's data through Store puts it back in a finally block.
 */
package com.lorsalia.module.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.login.SinaOauthLogin;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

@RunWith(AppTestRunner.class)
public class PromotionDetailTest {

    /** Starts the app and opens the promotion as a list row does; waits until its title arrived. */
    public static Activity open(String activityId) throws Exception {
        // Starting the host here means callers need no setUp. A second open in one test starts it
        // again, as the praise test does to reopen a promotion.
        AppHost.start(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class).putExtra("activityId", activityId);
        Activity screen = Robolectric.buildActivity(PromotionDetailActivity.class, intent).setup().get();
        // Returns once the title has text, or after 100 tries without failing.
        waitForText(screen, R.id.tv_title);
        return screen;
    }

    public static void waitForText(Activity screen, int textViewId) throws Exception {
        // Polls up to 100 times for non-empty text. It never fails by itself, so the caller must
        // assert on the text.
        for (int i = 0; i < 100 && ((TextView) screen.findViewById(textViewId)).getText().length() == 0; i++) AppHost.run(100);
    }

    /** Waits until the screen shows the text (a snackbar's, for instance). */
    public static boolean shows(Activity screen, String text) throws Exception {
        for (int i = 0; i < 50 && !AppHost.texts(screen).contains(text); i++) AppHost.run(100);
        // Checked once more after the loop, so the caller gets false rather than an exception when
        // the text never appeared.
        return AppHost.texts(screen).contains(text);
    }

    public static String toastAfter(String expected) throws Exception {
        // Returns the latest toast's text once it equals expected, or after 50 tries. The caller's
        // assert then reports the text that did show.
        for (int i = 0; i < 50 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) AppHost.run(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the seed user in on the login screen that the given screen opened. */
    public static void logInOn(Activity login) throws Exception {
        // Only a login screen is accepted, so the caller must pass the activity that was actually
        // opened.
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.txt_input_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.txt_input_password)).setText("123456");
        login.findViewById(R.id.btn_confirm).performClick();
        // The login screen finishes itself on success, which ends the wait. The assert then checks
        // the manager's logged-in state.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) AppHost.run(100);
        assertTrue(LoginManager.getInstance().hasLogin());
    }

    /** Logs the seed user in through the login screen. */
    public static void logIn() throws Exception {
        logInOn(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    static View viewWithText(View view, String text) {
        // Only views that are shown count, so a hidden TextView with the same text is passed over.
        // Returns null when no shown view matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static PopupWindow sharePanel(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // The latest popup window is taken from the shadow application. The assert requires it to
        // be the share panel and showing.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel instanceof SharePopupWindow && panel.isShowing());
        return panel;
    }

    @Test
    public void showsThePromotionFromTheServer() throws Exception {
        Activity screen = open("1014");
        assertEquals("周末美食五折", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024.01.01-2030.12.31", ((TextView) screen.findViewById(R.id.tv_pro_period)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_pro_content)).getText().toString().contains("主食五折"));
        assertEquals("结账时出示指定信用卡并刷卡支付", ((TextView) screen.findViewById(R.id.tv_join_way)).getText().toString());
        // Three card types, so the fold toggle layout_tb shows.
        assertEquals(3, ((ListView) screen.findViewById(R.id.lv_card_type)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tb).getVisibility());
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv_vendor)).getAdapter().getCount());
        // Four brands and no footer. Promotion 1012, which has more brands, shows the footer
        // instead.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_footer).getVisibility());
        assertEquals(2, ((GridView) screen.findViewById(R.id.gv_pic)).getAdapter().getCount());
    }

    @Test
    public void aRefreshWithoutCardsEmptiesTheCardListAndHidesTheFoldToggle() throws Exception {
        Activity screen = open("1014");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tb).getVisibility());
        // The list returned is the server's own, so clearing it changes the next reply. The copy
        // puts it back in finally.
        List<String> cards = Store.cardsOf("1014");
        List<String> saved = new ArrayList<String>(cards);
        cards.clear();
        try {
            ((PromotionDetailActivity) screen).onRefresh();
            ListView list = (ListView) screen.findViewById(R.id.lv_card_type);
            for (int i = 0; i < 100 && list.getAdapter().getCount() > 0; i++) AppHost.run(100);
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.GONE, screen.findViewById(R.id.layout_tb).getVisibility());
        } finally {
            cards.addAll(saved);
        }
    }

    @Test
    public void praiseAsksForLoginThenCountsOnce() throws Exception {
        Activity screen = open("1013");
        screen.findViewById(R.id.fab_praise).performClick();
        // Without a login, the praise shows a snackbar asking the user to log in, and its 登录 (log
        // in) action opens the login screen.
        assertTrue(shows(screen, "登录后才能点赞"));
        viewWithText(screen.getWindow().getDecorView(), "登录").performClick();
        logInOn(AppHost.next(screen));

        screen.findViewById(R.id.fab_praise).performClick();
        // The first praise after login counts; a second one is refused.
        assertTrue(shows(screen, "点赞成功"));
        screen.findViewById(R.id.fab_praise).performClick();
        assertTrue(shows(screen, "您已经赞过了"));
        // the server keeps it: the promotion opened again cannot be praised again
        Activity again = open("1013");
        again.findViewById(R.id.fab_praise).performClick();
        assertTrue(shows(again, "您已经赞过了"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmap decoding: no picture file gives no bitmap
    public void shareToWeChatFriendSendsThePromotionPage() throws Exception {
        Activity screen = open("1014");
        // lastReq is static, so it is cleared first; a request from an earlier test could
        // otherwise pass the asserts below.
        WXAPIFactory.lastReq = null;
        sharePanel(screen).getContentView().findViewById(R.id.bt_weixin).performClick();
        SendMessageToWX.Req req = WXAPIFactory.lastReq;
        assertNotNull(req);
        // The friend button uses the session scene; the moments button uses the timeline scene, as
        // a later test checks.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("周末美食五折", req.message.title);
        assertEquals("http://service.credit.example/credit/share/activity.htm?activityId=1014",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void shareToWeiboEditsTheTextAndPostsIt() throws Exception {
        Activity screen = open("1014");
        sharePanel(screen).getContentView().findViewById(R.id.bt_sina_weibo).performClick();
        Activity edit = AppHost.next(screen);
        assertTrue(edit instanceof ShareContentActivity);
        // The weibo text is the title, a comma and a space, then the page URL.
        String text = "周末美食五折, http://service.credit.example/credit/share/activity.htm?activityId=1014";
        assertEquals(text, ((EditText) edit.findViewById(R.id.edittext_share_msg)).getText().toString());
        // The counter shows 140 minus the text's length: a 90-character text would give 50.
        assertEquals("还可输入" + (140 - text.length()) + "个字", ((TextView) edit.findViewById(R.id.textview_num)).getText().toString());

        shadowOf(edit).clickMenuItem(R.id.action_done);
        // Done starts the weibo share screen for a result, carrying the edited text.
        Intent weibo = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SinaOauthLogin.ShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals(text, weibo.getStringExtra("text"));
        // Returning RESULT_OK finishes the edit screen with a success toast.
        shadowOf(edit).receiveResult(weibo, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherShareButtonsCarryTheLinkAndCloseThePanel() throws Exception {
        Activity screen = open("1014");
        String url = "http://service.credit.example/credit/share/activity.htm?activityId=1014";

        PopupWindow panel = sharePanel(screen);
        panel.getContentView().findViewById(R.id.bt_weixin_circle).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
        // Each share button closes the panel, so sharePanel opens it again for the next button.
        assertTrue(!panel.isShowing());

        sharePanel(screen).getContentView().findViewById(R.id.bt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy button puts the URL on the clipboard and confirms with a toast.
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        sharePanel(screen).getContentView().findViewById(R.id.bt_email).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("周末美食五折", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));

        sharePanel(screen).getContentView().findViewById(R.id.bt_sms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body joins the title and URL with no separator, unlike the weibo text.
        assertEquals("周末美食五折" + url, sms.getStringExtra("sms_body"));
    }

    @Test
    public void commentBarOpensTheCommentsOfThePromotion() throws Exception {
        Activity screen = open("1014");
        screen.findViewById(R.id.layout_bottom).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Compared as a class-name string, so this class need not be imported.
        assertEquals("com.lorsalia.module.comments.CommentActivity", intent.getComponent().getClassName());
        assertEquals("1014", intent.getStringExtra("contentId"));
    }

    @Test
    public void moreBrandsListsAllBrandsOfThePromotion() throws Exception {
        // Promotion 1012 has more brands than the detail shows: ten rows here, and twelve or more
        // in the full list.
        Activity screen = open("1012");
        assertEquals(10, ((ListView) screen.findViewById(R.id.lv_vendor)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_footer).getVisibility());
        screen.findViewById(R.id.layout_footer).performClick();
        Activity vendors = AppHost.next(screen);
        assertTrue(vendors instanceof VendorsActivity);
        ListView list = ((com.lorsalia.view.SwipeListView) vendors.findViewById(R.id.lv_vendor)).getListView();
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 12; i++) AppHost.run(100);
        assertTrue(list.getAdapter().getCount() >= 12);
    }

    @Test
    public void scrollingOnWhileMoreBrandsLoadKeepsTheLoadingBar() throws Exception {
        Activity screen = open("1012");
        screen.findViewById(R.id.layout_footer).performClick();
        VendorsActivity vendors = (VendorsActivity) AppHost.next(screen);
        ListView list = ((com.lorsalia.view.SwipeListView) vendors.findViewById(R.id.lv_vendor)).getListView();
        View loading = vendors.findViewById(R.id.layout_more);
        View noMore = vendors.findViewById(R.id.tv_empty);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 12; i++) AppHost.run(100);
        // Lets the first page finish loading before the refresh starts.
        AppHost.run(1000);
        // pulled down, the list reloads; the user goes on to its end, so the next page is asked for
        // (one task at a time, so that page's reply is not let in yet)
        vendors.onRefresh();
        // Runs the main looper one task at a time, so the list can be moved to its last row
        // between tasks. That asks for the next page while the refresh is still under way.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Bounded by 20 seconds of wall-clock time rather than by a loop count.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && loading.getVisibility() != View.VISIBLE; ) {
            list.setSelection(list.getCount() - 1);
            main.runOneTask();
            Thread.sleep(1);
        }
        assertEquals(View.VISIBLE, loading.getVisibility());
        // the user scrolls on to the last row while the page loads
        list.setSelection(list.getCount() - 1);
        // The next frame's layout must not hide the loading bar or show the no-more text while the
        // page is still loading.
        layOut(list);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, noMore.getVisibility());
    }

    /** Lays the view out again, as the next frame does. */
    private static void layOut(View view) {
        // Exact specs at the current size, then layout at the current bounds, redo measuring and
        // placing without changing the view's size.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void brandRowOpensTheBrand() throws Exception {
        Activity screen = open("1014");
        ListView vendors = (ListView) screen.findViewById(R.id.lv_vendor);
        // The view for row 0 is built from the adapter and clicked, without the list laying it
        // out.
        vendors.getAdapter().getView(0, null, vendors).performClick();
        Activity brand = AppHost.next(screen);
        assertTrue(brand instanceof SellerDetailActivity);
        // The brand row passes both the brand id and the promotion's activity id.
        assertEquals("201", brand.getIntent().getStringExtra("brandId"));
        assertEquals("1014", brand.getIntent().getStringExtra("activityId"));
        waitForText(brand, R.id.tv_title);
        assertEquals("胡同炸酱面", ((TextView) brand.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void pictureOpensTheViewerWhichSavesThePicture() throws Exception {
        Activity screen = open("1014");
        GridView grid = (GridView) screen.findViewById(R.id.gv_pic);
        // The second picture is opened; the viewer's total shows the count, two.
        grid.getAdapter().getView(1, null, grid).performClick();
        Activity viewer = AppHost.next(screen);
        assertTrue(viewer instanceof PicturesActivity);
        assertEquals("周末美食五折", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_total)).getText().toString());
        ((ViewPager) viewer.findViewById(R.id.vp_pictures)).setCurrentItem(1);
        // Page index 1 shows as 2, because the counter is one-based.
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_current)).getText().toString());
        // External storage is marked as mounted, so the save can write its file.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        viewer.findViewById(R.id.bt_download).performClick();
        assertEquals("图片已保存", toastAfter("图片已保存"));
        // The file is named activityId_pictureNumber.png, here 1014_2 for the second picture,
        // inside a folder named after the app package under Pictures.
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), com.lorsalia.constant.SysConstants.PACKAGE_NAME + "/1014_2.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void linkInTheContentOpensTheLinkPage() throws Exception {
        Activity screen = open("1014");
        TextView content = (TextView) screen.findViewById(R.id.tv_pro_content);
        Spanned text = (Spanned) content.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The content has exactly one ClickableSpan; calling its onClick stands for a tap on the
        // link.
        assertEquals(1, links.length);
        links[0].onClick(content);
        Activity page = AppHost.next(screen);
        assertTrue(page instanceof LinkTextActivity);
        // The link page's WebView has loaded the URL from the text.
        assertEquals("http://service.credit.example/credit/share/activity.htm?activityId=1014",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void closeButtonGoesToTheMainScreen() throws Exception {
        Activity screen = open("1014");
        screen.findViewById(R.id.bt_close).performClick();
        // The close button starts the main framework screen.
        assertEquals(FrameworkActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
