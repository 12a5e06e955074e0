/*
 * Checks what the splash screen does with a stored session. Each test starts a fresh AppHost,
 * writes the stored preferences, then sets up LogoActivity and gives it 1.5 s of app time. A known
 * token logs the user in again, while an unknown one ends the stored session.
 */
package com.lorsalia.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.LogoActivity;
import com.lorsalia.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AutoLoginTest {

    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
    }

    private static void splash() throws Exception {
        Robolectric.buildActivity(LogoActivity.class).setup();
        // The splash works asynchronously, so 1.5 s of app time passes before the assertions read
        // LoginManager.
        AppHost.run(1500);
    }

    @Test
    public void splashLogsInAgainWithTheStoredToken() throws Exception {
        AppHost.logIn("demo@cardapp.example", "demo2024");
        String tk = LoginManager.getInstance().getTK();
        // the app was left: the login flag is gone, the token stays
        SharedPreferencesUtil.saveBoolean("loginFlag", false);

        splash();
        assertTrue(LoginManager.getInstance().hasLogin());
        // The same token must still be in use, which shows the stored token was reused rather than
        // replaced.
        assertEquals(tk, LoginManager.getInstance().getTK());
        assertEquals("10002", LoginManager.getInstance().getUserId());
    }

    @Test
    public void splashWithAnUnknownTokenEndsTheStoredSession() throws Exception {
        // These values imitate a session the server does not know; after the splash the token must
        // be the empty string.
        SharedPreferencesUtil.saveString("tk", "no-such-token");
        SharedPreferencesUtil.saveString("userId", "10001");
        SharedPreferencesUtil.saveBoolean("loginFlag", true);

        splash();
        assertFalse(LoginManager.getInstance().hasLogin());
        assertEquals("", LoginManager.getInstance().getTK());
    }
}
