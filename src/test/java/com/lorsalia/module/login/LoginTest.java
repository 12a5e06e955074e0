/*
 * Drives LoginActivity with an account and a password, then checks LoginManager. logIn types both
 * fields, taps confirm and polls until the screen finishes or any toast appears, so both success
 * and failure end the wait.
 */
package com.lorsalia.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
    }

    private static Activity logIn(String account, String password) throws Exception {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_account)).setText(account);
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText(password);
        screen.findViewById(R.id.btn_confirm).performClick();
        // At most 50 steps of 100 ms; if neither outcome arrives, the screen stays open and the
        // test's assertions fail.
        for (int i = 0; i < 50 && !screen.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) AppHost.run(100);
        return screen;
    }

    @Test
    public void loginScreenLogsTheUserInAndCloses() throws Exception {
        Activity screen = logIn("13800000001", "123456");
        assertTrue(screen.isFinishing());
        LoginManager login = LoginManager.getInstance();
        assertTrue(login.hasLogin());
        assertEquals("10001", login.getUserId());
        // A non-empty token shows that the server issued one on success.
        assertFalse(login.getTK().isEmpty());
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowsTheServerMessageAndStaysLoggedOut() throws Exception {
        // One attempt uses an existing phone with a wrong password and the other an unknown
        // e-mail; both must get the same message and leave no token.
        for (String[] attempt : new String[][] {{"13800000001", "654321"}, {"nobody@cardapp.example", "demo2024"}}) {
            // Clearing the toast of the previous attempt is needed because otherwise the poll in
            // logIn would stop at once.
            ShadowToast.reset();
            Activity screen = logIn(attempt[0], attempt[1]);
            assertFalse(screen.isFinishing());
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(LoginManager.getInstance().hasLogin());
            assertEquals("", LoginManager.getInstance().getTK());
        }
    }
}
