/*
 * Logs in, opens MyAccountActivity for user 10001 and taps logout, then checks both sides.
 * LoginManager must hold no session, and the old token, sent directly to the user info endpoint,
 * must now get code 302.
 */
package com.lorsalia.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.module.setting.MyAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutOnTheAccountScreenEndsTheSessionOnAppAndServer() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        AppHost.logIn("13800000001", "123456");
        String tk = LoginManager.getInstance().getTK();

        ActivityController<MyAccountActivity> screen = Robolectric.buildActivity(MyAccountActivity.class, new Intent().putExtra("userId", "10001")).setup();
        Activity account = screen.get();
        account.findViewById(R.id.btn_logout).performClick();
        // Logout finishes the screen only after it has run, so the loop waits up to 5 s for
        // isFinishing.
        for (int i = 0; i < 50 && !account.isFinishing(); i++) AppHost.run(100);
        assertTrue(account.isFinishing());
        assertFalse(LoginManager.getInstance().hasLogin());
        assertEquals("", LoginManager.getInstance().getTK());
        // The controller is taken through pause, stop and destroy so the screen is gone before the
        // direct request.
        screen.pause().stop().destroy();

        URL userInfo = new URL("http://api.service.example/credit/user/homepage/userInfo.xhtm?targetUserId=10001&tk=" + tk);
        // Gson reads the reply into a Map, and the code is compared as the string "302".
        Map<?, ?> reply = new Gson().fromJson(new InputStreamReader(userInfo.openStream(), "UTF-8"), Map.class);
        assertEquals("302", reply.get("code"));
    }
}
