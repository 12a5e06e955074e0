/*
 * These tests check the user center tab inside the main screen. start builds the host activity,
 * moves its pager to index 4 and keeps that fragment's root view. rows, row and opens all read
 * from this view. rows lists the labels of rows whose content layout is visible, in panel order.
 * row finds a row by its label whatever its visibility. opens clicks a view and returns the class
 * of the activity that was started. The tests compare the logged-out and logged-in row sets, where
 * each row leads, and whether a rebuilt host gets a user center of its own.
 */
package com.lorsalia.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.mymessage.MyMessageActivity;
import com.lorsalia.module.setting.MyAccountActivity;
import com.lorsalia.module.usercenter.fragment.UserCenterFragment;
import com.lorsalia.util.Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class UserCenterTest {

    private ActivityController<FrameworkActivity> host;
    private View center;

    /** The main screen on its last tab, the user center. */
    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(FrameworkActivity.class).setup();
        ((ViewPager) host.get().findViewById(R.id.view_pager)).setCurrentItem(4);
        // This gives the pager time to attach the fragment before its view is read.
        AppHost.run(300);
        center = UserCenterFragment.getInstance("").getView();
    }

    /** Its host goes, as Android would end it. */
    @After
    public void end() {
        host.pause().stop().destroy();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ViewGroup panel = (ViewGroup) center.findViewById(R.id.bottom_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView txt = (TextView) panel.getChildAt(i).findViewById(R.id.txt);
            // Hidden rows are left out, so the list reflects what the current login state shows.
            if (panel.getChildAt(i).findViewById(R.id.layout_content).getVisibility() == View.VISIBLE) rows.add(txt.getText().toString());
        }
        return rows;
    }

    private View row(String text) {
        ViewGroup panel = (ViewGroup) center.findViewById(R.id.bottom_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // This returns the first row whose label matches, visible or not.
            if (((TextView) panel.getChildAt(i).findViewById(R.id.txt)).getText().toString().equals(text)) return panel.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private Class<?> opens(View view) throws Exception {
        view.performClick();
        // If the click started nothing, the next started activity is null and this line throws.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void loggedOutRowsLeadToLoginRecommendationsAndTheVersion() throws Exception {
        assertEquals(View.VISIBLE, center.findViewById(R.id.layout_notlogin_top).getVisibility());
        // The order matters because rows() keeps the panel's order.
        assertEquals(java.util.Arrays.asList("我的银行卡", "用卡助手", "应用推荐", "当前版本"), rows());
        assertEquals(LoginActivity.class, opens(row("我的银行卡")));
        assertEquals(LoginActivity.class, opens(center.findViewById(R.id.btn_login)));
        assertEquals(AppRecommendActivity.class, opens(row("应用推荐")));
        String version = Tool.getAPPVersion(host.get());
        assertEquals(version, ((TextView) row("当前版本").findViewById(R.id.txt_others)).getText().toString());
        row("当前版本").performClick();
        // The toast combines the same version with a fixed sentence.
        assertEquals("当前版本" + version + ",已是最新版本.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewMainScreenBuildsItsOwnUserCenter() throws Exception {
        // The old host is torn down before start() builds a new one.
        host.pause().stop().destroy();
        start();
        // The row's context must be the new host, not the destroyed one.
        assertSame(host.get(), row("当前版本").getContext());
    }

    @Test
    public void loggingInFromTheUserCenterShowsTheUsersInfoAndRows() throws Exception {
        center.findViewById(R.id.btn_login).performClick();
        Activity login = AppHost.next(host.get());
        ((EditText) login.findViewById(R.id.txt_input_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.txt_input_password)).setText("123456");
        login.findViewById(R.id.btn_confirm).performClick();
        TextView nickname = (TextView) center.findViewById(R.id.txt_nickname);
        // This waits up to about 5 s for the fragment to show the server's nickname.
        for (int i = 0; i < 50 && !nickname.getText().toString().equals("燕小白"); i++) AppHost.run(100);

        assertTrue(login.isFinishing());
        assertEquals(View.VISIBLE, center.findViewById(R.id.layout_logined_top).getVisibility());
        assertEquals("燕小白", nickname.getText().toString());
        // The card count shown comes from the server data for this test account.
        assertEquals("数量3", ((TextView) row("我的银行卡").findViewById(R.id.txt_others)).getText().toString());
        assertEquals(java.util.Arrays.asList("我的银行卡", "我的账号", "我的消息", "用卡助手", "应用推荐", "意见反馈", "当前版本"), rows());
        row("我的账号").performClick();
        Intent account = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), account.getComponent().getClassName());
        // "10001" is the user id the server returns for this login, and it is passed as the extra.
        assertEquals("10001", account.getStringExtra("userId"));
        assertEquals(MyAccountActivity.class, opens(center.findViewById(R.id.pic_avatar)));
        assertEquals(MyMessageActivity.class, opens(row("我的消息")));
        assertEquals(FeedbackActivity.class, opens(row("意见反馈")));
    }
}
