/*
 * These tests drive the account screen against the server that AppHost starts and steps. Each test
 * first registers a new user under a time-based mail and logs it in. It then refreshes that user's
 * cached account and opens the screen for the user id. All helpers share userId, controller and
 * screen. Each edit is made through the screen's own dialog and then checked twice, once on the
 * screen's text and once on a fresh fetch from the server. calls hooks a finished-request listener
 * onto one of the app's Volley queues so that tests can assert on the URLs that were actually
 * requested.
 */
package com.lorsalia.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.LogoActivity;
import com.lorsalia.R;
import com.lorsalia.common.MapMessage;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.login.RegisterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class MyAccountTest {

    /**
     * This is the id LoginManager holds after login, which the test does not assume equals the
     * mail. Every request and the screen's intent extra use it.
     */
    private String userId;
    private ActivityController<MyAccountActivity> controller;
    private Activity screen;

    /** A new user (so edits touch no seed data), logged in, its info fetched the way the user center does, and its account screen. */
    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        // The nanoTime suffix gives each run an unused address. The assertion at the end of this
        // method then expects the nickname to be the part before '@'; for example, the prefix
        // "acc42" is expected as "acc42".
        String mail = "acc" + System.nanoTime() + "@cardapp.example";
        MapMessage register = new MapMessage(101000);
        register.setElement("userId", mail);
        register.setElement("password", "acc123");
        RegisterManager.getInstance().OnReceiveMessage(register);
        // This gives the registration request time to finish before the login uses the same
        // credentials.
        AppHost.run(1000);
        AppHost.logIn(mail, "acc123");
        userId = LoginManager.getInstance().getUserId();
        // The account is fetched before the screen opens so that the screen can find it in
        // AccountPool.
        fetchAccount();
        open();
        assertEquals(mail.substring(0, mail.indexOf('@')), text(R.id.txt_nickname));
    }

    private void open() {
        // setup() runs create, start and resume. The "userId" extra is how the screen learns whose
        // account to show.
        controller = Robolectric.buildActivity(MyAccountActivity.class, new Intent().putExtra("userId", userId)).setup();
        screen = controller.get();
    }

    /** Its results go to every open account screen: this one closes, as a person would close it. */
    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /** Asks the server for the user's info, as UserCenterFragment does, and returns the new cached account. */
    private AccountInfo fetchAccount() throws Exception {
        AccountInfo old = AccountPool.getInstance().getAccount(userId);
        MapMessage message = new MapMessage(102002);
        message.setElement("tk", LoginManager.getInstance().getTK());
        message.setElement("userId", userId);
        AccountPool.getInstance().OnReceiveMessage(message);
        // The loop compares references. It waits up to about 5 s (50 × 100 ms) for AccountPool to
        // hold a different object than before. If no answer arrives, the old account (possibly
        // null) is returned and the caller's assertions fail.
        for (int i = 0; i < 50 && AccountPool.getInstance().getAccount(userId) == old; i++) AppHost.run(100);
        return AccountPool.getInstance().getAccount(userId);
    }

    /** The addresses of the calls that the app's queue (VolleyUtil's getRequestQueue or getUploadQueue) finishes from now on. */
    public static List<String> calls(String queue) {
        // The list is synchronized because the listener adds to it from Volley's side while call
        // copies it from the test.
        final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        // This calls the static no-argument method whose name is queue, so an unknown name fails
        // here. The listener is never removed and keeps recording.
        RequestQueue requests = ReflectionHelpers.callStaticMethod(VolleyUtil.class, queue);
        requests.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    private static String call(List<String> urls, String path) {
        // Iterating over a copy keeps a request that finishes mid-loop from disturbing the
        // iteration. The first URL containing path wins.
        for (String url : new ArrayList<String>(urls)) if (url.contains(path)) return url;
        throw new AssertionError("no call of " + path + " in " + urls);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void waitForText(int id, String text) throws Exception {
        // This polls up to about 5 s, then asserts so that a mismatch shows both texts.
        for (int i = 0; i < 50 && !text(id).equals(text); i++) AppHost.run(100);
        assertEquals(text, text(id));
    }

    /**
     * item is passed as both position and id. For example, pick(1) selects the second entry of the
     * latest dialog's list.
     */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * This sets the text, then fires the toolbar's done action as a tap would. It does not check
     * whether the dialog closes.
     */
    private static void editDone(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        ((Toolbar) dialog.findViewById(R.id.toolbar_header)).getMenu().performIdentifierAction(R.id.action_done, 0);
    }

    @Test
    public void userInfoIsAskedOverHttpsWithTheTokenOutsideTheAddress() throws Exception {
        List<String> urls = calls("getRequestQueue");
        assertEquals(userId, fetchAccount().getUserId());
        String url = call(urls, "/userInfo.xhtm");
        // The check covers https and that the token travels outside the query string.
        assertTrue(url, url.startsWith("https://") && !url.contains("tk="));
    }

    @Test
    public void nicknameIsEditedAndKeptByTheServer() throws Exception {
        screen.findViewById(R.id.layout_nickname).performClick();
        editDone(ShadowDialog.getLatestDialog(), "新昵称");
        waitForText(R.id.txt_nickname, "新昵称");
        assertEquals("新昵称", fetchAccount().getNickName());
    }

    @Test
    public void blankOrTooLongNicknamesAreNotTaken() throws Exception {
        screen.findViewById(R.id.layout_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        editDone(dialog, "   ");
        assertEquals(screen.getString(R.string.text_edit_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The input has 17 characters (ten plus seven). The checks below expect it to be cut to
        // the first 15 rather than refused.
        editDone(dialog, "一二三四五六七八九十一二三四五六七");
        // A fixed wait is used instead of waitForText, so the screen check and the server check
        // both see the settled result.
        AppHost.run(1000);
        assertEquals("一二三四五六七八九十一二三四五", text(R.id.txt_nickname));
        assertEquals("一二三四五六七八九十一二三四五", fetchAccount().getNickName());
    }

    @Test
    public void sexIsChosenAndKeptByTheServer() throws Exception {
        screen.findViewById(R.id.layout_sex).performClick();
        // Index 1 is the second option, which the screen is expected to show as "女".
        pick(1);
        waitForText(R.id.txt_sex, "女");
        assertEquals("女", fetchAccount().getSexString());
    }

    @Test
    public void regionIsChosenOnTheWheelsAndKeptByTheServer() throws Exception {
        // the region list is read by the splash
        Robolectric.buildActivity(LogoActivity.class).setup();
        // This waits up to about 5 s for the splash to fill LOCATION_INFO.
        for (int i = 0; i < 50 && SysConstants.LOCATION_INFO == null; i++) AppHost.run(100);
        // The screen opened in start() came up before the region list existed, so it is rebuilt.
        controller.pause().stop().destroy();
        open();
        screen.findViewById(R.id.layout_region).performClick();
        // This confirms the wheels without moving them, so the server gets the default selection.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_select_ok).performClick();
        for (int i = 0; i < 50 && text(R.id.txt_region).trim().isEmpty(); i++) AppHost.run(100);
        // The raw server record is read so the test can compare the codes it stored, not the app's
        // cached view.
        Map<?, ?> user = (Map<?, ?>) serverUserInfo().get("content");
        String city = null, district = null;
        // This is a reverse lookup from the stored code to its name. If two names share a code,
        // the last one iterated is kept.
        for (Map.Entry<String, String> e : SysConstants.LOCATION_INFO.getChild().entrySet()) if (e.getValue().equals(user.get("location1Code"))) city = e.getKey();
        for (Map.Entry<String, String> e : SysConstants.LOCATION_INFO.getGrandson().entrySet()) if (e.getValue().equals(user.get("location2Code"))) district = e.getKey();
        assertNotNull(city);
        assertNotNull(district);
        // The screen shows the city and district joined by one space.
        assertEquals(city + " " + district, text(R.id.txt_region));

        fetchAccount(); // the user center re-reads the account; the screen reopened shows the region
        controller.pause().stop().destroy();
        open();
        assertEquals(city + " " + district, text(R.id.txt_region));
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        // An empty 400×400 image is enough, since only its path and format matter.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", png);

        screen.findViewById(R.id.layout_avatar).performClick();
        // The second item of the avatar dialog opens the album picker checked below.
        pick(1);
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // This hands the file URI back as if it had been chosen in the album. The screen should
        // then start the crop activity.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // 0x20000 encodes OpenGL ES major version 2 in the upper 16 bits. It is set before the
        // crop screen is built.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // The listener is attached before the crop screen exists, so the upload's URL is recorded.
        List<String> uploads = calls("getUploadQueue");
        Activity corp = Robolectric.buildActivity(ImageCorpActivity.class, crop).setup().get();
        AppHost.run(1500);
        corp.findViewById(R.id.confirm_tv).performClick();
        // This waits up to about 10 s for the crop screen to finish after confirming.
        for (int i = 0; i < 100 && !corp.isFinishing(); i++) AppHost.run(100);
        assertEquals(Activity.RESULT_OK, shadowOf(corp).getResultCode());
        Intent result = shadowOf(corp).getResultIntent();
        // This passes the crop result back to the account screen, as the system would.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, result);

        String uploaded = result.getStringExtra("image_path_net");
        // The uploaded path is expected to hold the user id followed by an underscore.
        assertTrue(uploaded, uploaded.contains("/img/avatar/" + userId + "_"));
        String upload = call(uploads, "/updateUserAvatar.xhtm"); // the token goes in the form, over https
        assertTrue(upload, upload.startsWith("https://") && !upload.contains("tk="));
        // The cached avatar is expected to be the uploaded URL with a "?rad=" suffix. The same is
        // checked again after a server refetch.
        assertTrue(AccountPool.getInstance().getAccount(userId).getAvatar().startsWith(uploaded + "?rad="));
        assertTrue(fetchAccount().getAvatar().startsWith(uploaded + "?rad="));
        HttpURLConnection image2 = (HttpURLConnection) new URL(uploaded).openConnection();
        // The picked PNG is expected to be served as JPEG after cropping and upload.
        assertEquals("image/jpeg", image2.getContentType());
    }

    @Test
    public void avatarUploadRefusedForAnExpiredLoginIsNotTakenAsDone() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "expired.png");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        // the server ends the session; the app still holds its token
        new URL("http://api.backend.example/credit/user/logout.xhtm?tk=" + LoginManager.getInstance().getTK()).openStream().close();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // The crop screen is built directly with a local path and corp_type 1, which skips the
        // album step.
        Activity corp = Robolectric.buildActivity(ImageCorpActivity.class, new Intent(screen, ImageCorpActivity.class)
                .putExtra("image_path_loc", png.getAbsolutePath()).putExtra("corp_type", 1)).setup().get();
        AppHost.run(1500);
        corp.findViewById(R.id.confirm_tv).performClick();
        for (int i = 0; i < 100 && !corp.isFinishing(); i++) AppHost.run(100);
        // A refused upload must finish as canceled and toast "请先登录", so the account screen would
        // not take it as done.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(corp).getResultCode());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    private Map<?, ?> serverUserInfo() throws Exception {
        // This is a direct HTTP GET outside the app's queues. Gson reads the JSON into an untyped
        // Map.
        URL url = new URL("http://api.service.example/credit/user/homepage/userInfo.xhtm?targetUserId=" + userId
                + "&tk=" + LoginManager.getInstance().getTK());
        return new Gson().fromJson(new InputStreamReader(url.openStream(), "UTF-8"), Map.class);
    }
}
