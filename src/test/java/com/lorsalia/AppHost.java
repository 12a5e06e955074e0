package com.lorsalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.common.MapMessage;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.xhpush.XhPushService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import stubserver.StubServers;

/** Does for the app what Android would do on a device; Robolectric is the host. Used by AppStart and the tests. */
public final class AppHost {

    /** Starts the replacement servers (once per JVM), lets the app's start-up run, and binds the push service it asked for. */
    public static void start(Application app) throws Exception {
        StubServers.startAll();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent("com.lorsalia.xhpush.XhPushService").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(XhPushService.class, intent).create().get().onBind(intent);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, XhPushService.class), binder);
        }
    }

    /** Runs the main looper for about the given time (its clock runs ahead), letting replies from other threads arrive. */
    public static void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the activity has started another (the splash's timer, however slow the machine; about 30 s at most). */
    public static void runUntilStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 300 && shadowOf(from).peekNextStartedActivity() == null; i++) run(100);
    }

    /** Logs in through the app's LoginManager (the message the login screen sends) and waits for the reply. */
    public static void logIn(String account, String password) throws InterruptedException {
        MapMessage message = new MapMessage(100000);
        message.setElement("userId", account);
        message.setElement("password", password);
        LoginManager.getInstance().OnReceiveMessage(message);
        for (int i = 0; i < 100 && !LoginManager.getInstance().hasLogin(); i++) run(50);
    }

    /** Launches the activity that the given one started, as Android would; null if it started none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Writes a PNG of the activity's screen. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
