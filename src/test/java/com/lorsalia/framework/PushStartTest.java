/*
 * Runs the main screen's two push timer jobs by hand against the stub PushServer. task starts the
 * push client, and startPush treats it as ready once serviceCode reads 0. setTagsTask sends the
 * logged-in user's card tags. Each test then looks up the client's id in the server's "clients"
 * listing to see what arrived. setUp cancels both timer tasks so that only the tests trigger them,
 * and tearDown stops the MobileClient singleton that a test left running.
 */
package com.lorsalia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.module.mybankcard.AddBankCardsActivity;
import com.lorsalia.module.mybankcard.BankCardTypeActivity;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.xhpush.XhPushService;
import com.lorsanex.xhmobile.xhpush.sdk.android.netty.MobileClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.PushServer;

/** The main screen's push jobs: start the push client with the app key, then send the card tags. */
@RunWith(AppTestRunner.class)
public class PushStartTest {

    private FrameworkActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        // The screen's Timer would run these after 6 s and 24 s; the tests run them at once instead.
        main.task.cancel();
        main.setTagsTask.cancel();
    }

    @After
    public void tearDown() {
        // getInstance() is null when the test never started push, hence the check.
        if (MobileClient.getInstance() != null) MobileClient.getInstance().stop();
    }

    private String startPush() throws Exception {
        main.task.run();
        // 6 is only the default returned while no serviceCode is stored. The loop polls in 50 ms
        // steps, for about 5 s at most, until the value reads 0.
        for (int i = 0; i < 100 && SharedPreferencesUtil.readInt("serviceCode", 6) != 0; i++) AppHost.run(50);
        assertEquals(0, SharedPreferencesUtil.readInt("serviceCode", 6));
        // The config's clientId is replaced by the one the server assigns, so this is the id under
        // which the server lists the client.
        return MobileClient.getInstance().getConfig().getClientId();
    }

    /** The server's line for the app key under this client, or "" while it has none. */
    private static String serverLine(String clientId) {
        String clients = PushServer.handleCommand("clients");
        // Finds the client's "online" entry in the listing, then the first app-key text after it,
        // and returns from there to the end of that line, or to the end of the listing if no
        // newline follows. Example: "ab online\n YOUR_PUSH_APP_KEY [bankId:1]\n" gives
        // "YOUR_PUSH_APP_KEY [bankId:1]".
        int at = clients.indexOf(clientId + " online");
        if (at < 0) return "";
        int line = clients.indexOf("YOUR_PUSH_APP_KEY", at);
        return line < 0 ? "" : clients.substring(line, clients.indexOf('\n', line) < 0 ? clients.length() : clients.indexOf('\n', line));
    }

    @Test
    public void mainScreenStartsThePushClientWhichRegistersWithTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Building FrameworkActivity in setUp asked for a service. Resolving that intent through
        // the package manager shows that the manifest maps it to XhPushService.
        Intent asked = shadowOf(app).getNextStartedService();
        ResolveInfo service = app.getPackageManager().resolveService(asked, 0);
        assertNotNull(service);
        assertEquals(XhPushService.class.getName(), service.serviceInfo.name);

        String clientId = startPush();
        // An assigned client id is 32 lowercase hex characters.
        assertTrue(clientId.matches("[0-9a-f]{32}"));
        for (int i = 0; i < 100 && serverLine(clientId).isEmpty(); i++) AppHost.run(50);
        assertTrue(PushServer.handleCommand("clients"), serverLine(clientId).startsWith("YOUR_PUSH_APP_KEY"));
    }

    @Test
    public void cardTagsOfTheLoggedInUserReachThePushServer() throws Exception {
        AppHost.logIn("13800000001", "123456");
        String clientId = startPush();

        main.setTagsTask.run();
        for (int i = 0; i < 100 && !serverLine(clientId).contains("bankId:6"); i++) AppHost.run(50);
        String line = serverLine(clientId);
        // The cards of the logged-in account must yield these bank, card and six-digit card-prefix
        // tags.
        for (String tag : new String[] {"bankId:1", "cardId:101", "cardFrontSixNum:622588", "bankId:3", "cardId:301", "bankId:6"}) {
            assertTrue(line, line.contains(tag));
        }
        // Empty values such as "cardId:," or a "cardFrontSixNum:" directly before a comma or the
        // closing bracket must be left out rather than sent blank.
        assertTrue(line, !line.contains("cardId:,") && !line.contains("cardFrontSixNum:,") && !line.contains("cardFrontSixNum:]"));
    }

    @Test
    public void tagsOfACardAddedOnALiveConnectionReachThePushServer() throws Exception {
        AppHost.logIn("demo@cardapp.example", "demo2024");
        String clientId = startPush();

        // Add a card: 颐和银行's first card type, then next step, which opens a new main screen.
        Activity banks = Robolectric.buildActivity(AddBankCardsActivity.class).setup().get();
        // The bank list loads from the server. Waiting for at least six entries makes sure that
        // bIndex 3, the fourth bank, exists.
        MainScreen.waitFor(() -> ((ListView) banks.findViewById(R.id.banklist)).getCount() >= 6);
        Activity types = Robolectric.buildActivity(BankCardTypeActivity.class,
                new Intent(banks, BankCardTypeActivity.class).putExtra("bIndex", 3)).setup().get();
        ListView typeList = (ListView) types.findViewById(R.id.listView);
        MainScreen.waitFor(() -> typeList.getCount() >= 2);
        // Clicking the item selects the first card type. After the looper runs, the row's
        // card_click_img is tapped, and then next_step.
        shadowOf(typeList).performItemClick(0);
        AppHost.run(100);
        typeList.getChildAt(0).findViewById(R.id.card_click_img).performClick();
        types.findViewById(R.id.next_step).performClick();
        // next_step opens a new FrameworkActivity. Its timer jobs are cancelled and run by hand as
        // in setUp, with the push job given 500 ms before the tag job.
        FrameworkActivity next = (FrameworkActivity) AppHost.next(types);
        next.task.cancel();
        next.setTagsTask.cancel();

        next.task.run();
        AppHost.run(500);
        next.setTagsTask.run();
        // The id of the newly added card must reach the server as a tag over the connection that
        // is already open.
        MainScreen.waitFor(() -> serverLine(clientId).contains("cardId:401"));
    }
}
