/*
 * Drives the bank-card screens end to end under Robolectric: the user's card list, swipe delete
 * and edit, adding a card through the bank and card-type pickers, the card-type search, the card
 * assistant and the login redirect. Each test starts the app host in setUp, and most then log a
 * user in. Tests that change the server's cards first capture the user's cards as JSON through
 * getJsonByCardId(null), and put them back in a finally block through restore, so later tests see
 * the same starting data. Work that happens later is awaited by loops that call AppHost.run until
 * a condition holds or a try limit is reached. The BankCardSyncManager singleton is state shared
 * by the screens and by the assertions, which read its lists directly.
 */
package com.lorsalia.module.mybankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MyBankCardTest {

    /**
     * getInstance gives the shared manager, so the card lists and JSON the tests read from it are
     * what the activities worked with.
     */
    private final BankCardSyncManager mgr = BankCardSyncManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen or manager request. Robolectric gives each test a new
        // application, so the host is started again every time.
        AppHost.start(RuntimeEnvironment.getApplication());
        // The manager lives as long as the process; a freshly started app has no card types loaded
        // (an earlier test's user may have left clicked types that the next bank screen would merge).
        mgr.getAllCardList().clear();
    }

    /** Logs in through the app's LoginManager, as LoginActivity's confirm button does. */
    static void login(String account, String password) throws Exception {
        AppHost.logIn(account, password);
        // Checked here so that a login that did not take fails at once, rather than a later screen
        // quietly opening the login screen.
        assertTrue(LoginManager.getInstance().hasLogin());
    }

    /** The user's cards as the server now has them, read through the app's own request. */
    private List<BankCardInfo> reload() throws Exception {
        // A one-element array lets the anonymous Handler set the flag, which a plain local
        // captured by the inner class could not do.
        final boolean[] done = new boolean[1];
        // Any message ends the wait, since its contents are ignored. The copy returned below then
        // holds whatever the manager's list contains at that point.
        mgr.getMyBankCards(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        });
        // At most 100 calls of AppHost.run(50). The assert below fails the test if the handler was
        // never called.
        for (int i = 0; i < 100 && !done[0]; i++) AppHost.run(50);
        assertTrue(done[0]);
        // Copied, so the list the caller holds is not changed when later requests refill the
        // manager's list.
        return new ArrayList<BankCardInfo>(mgr.getMyCardList());
    }

    /** Puts the user's cards back as they were (through the app's save request). */
    private void restore(String json) throws Exception {
        // Sends the saved JSON, then polls for up to 20 rounds: each round lets the app run,
        // reloads from the server and compares the manager's JSON with the one given. After the
        // last round it returns without failing.
        mgr.updateMyCard(json);
        for (int i = 0; i < 20; i++) {
            AppHost.run(100);
            reload();
            // This is the same call the tests use to capture the JSON, so equal strings mean the
            // server's list is back as it was.
            if (mgr.getJsonByCardId(null).equals(json)) return;
        }
    }

    private static void waitFor(ListView list, int count) throws Exception {
        // Waits until the list has an adapter with at least count rows. If the adapter never
        // appears, the assert below throws a NullPointerException rather than an assertion error.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) AppHost.run(50);
        assertTrue(list.getAdapter().getCount() >= count);
        // An extra run after the rows exist, so they are laid out before callers read getChildAt.
        AppHost.run(100);
    }

    /**
     * Depth-first search from root, children in index order, for the first TextView whose text
     * equals text exactly. Visibility is not checked, so hidden views match too. Returns null when
     * nothing matches, so a caller that clicks the result fails with a NullPointerException.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String cardIds(List<BankCardInfo> cards) {
        StringBuilder ids = new StringBuilder();
        // Each card becomes bankId/cardId:digits followed by a space. A bank followed without a
        // card shows as, for example, "6/:". trim drops the last space, so bank 1 card 101 with
        // 601234, then bank 6 alone, gives "1/101:601234 6/:".
        for (BankCardInfo c : cards) ids.append(c.bankInfo.id).append('/').append(c.cardInfo.id).append(':').append(c.cardInfo.cardDistinguishNum).append(' ');
        return ids.toString().trim();
    }

    private MyBankCardActivity openMyCards() throws Exception {
        // setup takes the activity through create, start and resume to visible. The wait for one
        // row means the user must be logged in and have at least one card.
        MyBankCardActivity screen = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        waitFor((ListView) screen.findViewById(R.id.my_bank_card_list), 1);
        return screen;
    }

    @Test
    public void myCardsListShowsTheUsersCardsFromTheServer() throws Exception {
        login("13800000001", "123456");
        MyBankCardActivity screen = openMyCards();
        ListView list = (ListView) screen.findViewById(R.id.my_bank_card_list);
        // The first user has three cards on the server.
        assertEquals(3, list.getAdapter().getCount());
        List<String> texts = AppHost.texts(screen);
        // texts.toString() is the message, so a failure shows every text on the screen.
        assertTrue(texts.toString(), texts.contains("燕山银行") && texts.contains("燕山经典白金卡") && texts.contains("景山银行"));
        // With cards present, the empty-state image stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.no_card_img).getVisibility());
    }

    @Test
    public void swipeDeleteSavesTheListWithoutThatCard() throws Exception {
        login("13800000001", "123456");
        // The expected list after deleting the first row is this string with its first entry cut
        // off. For "1/101:601234 3/301: 6/:" that is everything after the first space, "3/301:
        // 6/:".
        String before = cardIds(reload());
        String beforeJson = mgr.getJsonByCardId(null);
        MyBankCardActivity screen = openMyCards();
        ListView list = (ListView) screen.findViewById(R.id.my_bank_card_list);
        try {
            // Clicks the delete label of the first row's menu directly. withText ignores
            // visibility, so no swipe gesture is needed to reach it.
            withText(list.getChildAt(0), "删除").performClick();
            // The save toast is the sign that the save request has returned. ShadowToast reports
            // only the latest toast's text.
            for (int i = 0; i < 40 && !"保存成功".equals(ShadowToast.getTextOfLatestToast()); i++) AppHost.run(50);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertEquals(2, list.getAdapter().getCount());
            // Checked against a fresh reload, so the server and not only the adapter has dropped
            // the card.
            assertEquals(before.substring(before.indexOf(' ') + 1), cardIds(reload()));
        } finally {
            // Runs even when an assert fails, so later tests see the original cards.
            restore(beforeJson);
        }
    }

    @Test
    public void swipeEditSavesNewFirstSixDigits() throws Exception {
        login("13800000001", "123456");
        reload();
        String beforeJson = mgr.getJsonByCardId(null);
        MyBankCardActivity screen = openMyCards();
        ListView list = (ListView) screen.findViewById(R.id.my_bank_card_list);
        try {
            // The edit label opens the edit screen for the first card, whose type name shows in
            // cType.
            withText(list.getChildAt(0), "修改").performClick();
            Activity edit = AppHost.next(screen);
            assertTrue(edit instanceof BankCardTypeEditActivity);
            assertEquals("燕山经典白金卡", ((TextView) edit.findViewById(R.id.cType)).getText().toString());
            ((EditText) edit.findViewById(R.id.card_number_editer)).setText("601234");
            // Each box holds one digit: the sixth box shows "4", the sixth digit of 601234.
            assertEquals("4", ((TextView) edit.findViewById(R.id.card_number_six_tv)).getText().toString());
            // The finish menu item saves and then returns to the list screen once the app has run.
            edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_finish));
            AppHost.run(1500);
            assertEquals(MyBankCardActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
            // Only the first card's digits changed; the other entries keep their ids and empty
            // digits.
            assertEquals("1/101:601234 3/301: 6/:", cardIds(reload()));
        } finally {
            restore(beforeJson);
        }
    }

    @Test
    public void addCardsFollowsAChosenCardTypeWithItsDigits() throws Exception {
        login("demo@cardapp.example", "demo2024");
        reload();
        String beforeJson = mgr.getJsonByCardId(null);
        MyBankCardActivity screen = openMyCards();
        try {
            screen.findViewById(R.id.button_add_card).performClick();
            Activity banks = AppHost.next(screen);
            assertTrue(banks instanceof AddBankCardsActivity);
            ListView bankList = (ListView) banks.findViewById(R.id.banklist);
            // The bank picker must list at least six banks before row 3 can be clicked.
            waitFor(bankList, 6);
            shadowOf(bankList).performItemClick(3); // 颐和银行

            Activity types = AppHost.next(banks);
            assertTrue(types instanceof BankCardTypeActivity);
            ListView typeList = (ListView) types.findViewById(R.id.listView);
            waitFor(typeList, 2);
            assertTrue(AppHost.texts(types).contains("颐和美食卡"));
            // Choosing a type takes steps in order: the row click selects the row, the click image
            // marks the type, and only then is that row's digit field filled.
            shadowOf(typeList).performItemClick(0);
            AppHost.run(100);
            typeList.getChildAt(0).findViewById(R.id.card_click_img).performClick();
            AppHost.run(100);
            ((EditText) typeList.getChildAt(0).findViewById(R.id.card_number_editer)).setText("623456");
            types.findViewById(R.id.next_step).performClick();
            // Next step goes to the main framework screen, not back to the card list.
            assertEquals(FrameworkActivity.class.getName(), shadowOf(types).getNextStartedActivity().getComponent().getClassName());
            AppHost.run(500);
            // The user's existing card is kept and the chosen type is added after it, as 4/401
            // with the six digits typed.
            assertEquals("2/202:625910 4/401:623456", cardIds(reload()));
        } finally {
            restore(beforeJson);
        }
    }

    @Test
    public void cardKindsSearchNarrowsTheListAndClearingReloadsIt() throws Exception {
        login("demo@cardapp.example", "demo2024");
        Activity banks = Robolectric.buildActivity(AddBankCardsActivity.class).setup().get();
        waitFor((ListView) banks.findViewById(R.id.banklist), 6);
        // Only the bank's index in the bank list is passed, which is why the bank list is loaded
        // first.
        Intent intent = new Intent(banks, BankCardTypeActivity.class).putExtra("bIndex", 0);
        Activity types = Robolectric.buildActivity(BankCardTypeActivity.class, intent).setup().get();
        ListView typeList = (ListView) types.findViewById(R.id.listView);
        waitFor(typeList, 3);
        SearchView search = (SearchView) types.findViewById(R.id.searchEt);
        // Submitting the query narrows the list to one matching type. The manager's full type list
        // is replaced by the result too, as the assert on getAllCardList shows.
        search.setQuery("青春", true);
        for (int i = 0; i < 100 && typeList.getAdapter().getCount() != 1; i++) AppHost.run(50);
        assertEquals(1, typeList.getAdapter().getCount());
        assertEquals("燕山青春卡", mgr.getAllCardList().get(0).cardName);
        // An empty query, even unsubmitted, brings back all three types.
        search.setQuery("", false);
        waitFor(typeList, 3);
        assertEquals(3, typeList.getAdapter().getCount());
    }

    private static String firstBox(ListView list) {
        // Text of the first digit box in the list's first row. It is empty when the type in that
        // row has no digits stored.
        return ((TextView) list.getChildAt(0).findViewById(R.id.card_number_one_tv)).getText().toString();
    }

    @Test
    public void aChosenCardTypeShowsOnlyItsOwnDigits() throws Exception {
        login("demo@cardapp.example", "demo2024");
        Activity banks = Robolectric.buildActivity(AddBankCardsActivity.class).setup().get();
        waitFor((ListView) banks.findViewById(R.id.banklist), 6);
        Activity types = openTypes(banks, 0); // 燕山银行
        ListView typeList = (ListView) types.findViewById(R.id.listView);
        shadowOf(typeList).performItemClick(0);
        AppHost.run(100);
        typeList.getChildAt(0).findViewById(R.id.card_click_img).performClick();
        AppHost.run(100);
        ((EditText) typeList.getChildAt(0).findViewById(R.id.card_number_editer)).setText("622588");
        // Choosing another row and then this one again keeps its digits.
        shadowOf(typeList).performItemClick(1);
        AppHost.run(100);
        shadowOf(typeList).performItemClick(0);
        AppHost.run(100);
        // The digits are stored on the type in the manager's list, so they survive another row
        // being chosen and this one chosen again.
        assertEquals("622588", mgr.getAllCardList().get(0).cardDistinguishNum);
        // The first box shows the first digit, "6" of 622588.
        assertEquals("6", firstBox(typeList));
        // A search puts another card type in that row: chosen, it shows empty boxes.
        ((SearchView) types.findViewById(R.id.searchEt)).setQuery("青春", true);
        for (int i = 0; i < 100 && typeList.getAdapter().getCount() != 1; i++) AppHost.run(50);
        // An extra run after the count reaches one, so the new row is laid out before it is
        // clicked.
        AppHost.run(100);
        shadowOf(typeList).performItemClick(0);
        AppHost.run(100);
        assertEquals("燕山青春卡", mgr.getAllCardList().get(0).cardName);
        // Same row position, different type with no digits, so its first box is empty.
        assertEquals("", firstBox(typeList));
    }

    @Test
    public void cardAssistantOpensABanksPhoneAndSmsNumbers() throws Exception {
        Activity assistant = Robolectric.buildActivity(MyCardAssistantActivity.class).setup().get();
        ListView bankList = (ListView) assistant.findViewById(R.id.banklist);
        waitFor(bankList, 6);
        shadowOf(bankList).performItemClick(0);
        Activity detail = AppHost.next(assistant);
        assertTrue(detail instanceof MyCardAssistantDetailActivity);
        assertEquals("燕山银行", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        ListView phones = (ListView) detail.findViewById(R.id.card_assistant_phone);
        ListView sms = (ListView) detail.findViewById(R.id.card_assistant_sms);
        // The loop waits on the phone list only. The SMS count is checked right after, so both
        // lists must be filled by then.
        for (int i = 0; i < 100 && phones.getAdapter().getCount() < 2; i++) AppHost.run(50);
        assertEquals(2, phones.getAdapter().getCount());
        assertEquals(2, sms.getAdapter().getCount());
    }

    /**
     * Opens the type screen for the bank at the given index and waits for at least two type rows.
     * The bank screen given must already have loaded its list.
     */
    private Activity openTypes(Activity banks, int bank) throws Exception {
        Activity types = Robolectric.buildActivity(BankCardTypeActivity.class,
                new Intent(banks, BankCardTypeActivity.class).putExtra("bIndex", bank)).setup().get();
        waitFor((ListView) types.findViewById(R.id.listView), 2);
        return types;
    }

    @Test
    public void cardScreensNeedALoginSkippingFollowsTheBankAndUnclickingRemovesACard() throws Exception {
        // Not logged in: the list screen opens the login screen and closes.
        MyBankCardActivity screen = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The list screen finishes itself after starting the login screen.
        assertTrue(screen.isFinishing());

        login("demo@cardapp.example", "demo2024");
        reload();
        String beforeJson = mgr.getJsonByCardId(null);
        Activity banks = Robolectric.buildActivity(AddBankCardsActivity.class).setup().get();
        waitFor((ListView) banks.findViewById(R.id.banklist), 6);
        try {
            // Skipping a bank with no card chosen follows the bank alone.
            openTypes(banks, 3).onOptionsItemSelected(new RoboMenuItem(R.id.action_skip)); // 颐和银行
            AppHost.run(500);
            List<BankCardInfo> cards = reload();
            // A bank followed without a card appears after the existing card as "4/:".
            assertEquals("2/202:625910 4/:", cardIds(cards));
            // focusBank "Y" marks the bank as followed.
            assertEquals("Y", cards.get(1).bankInfo.focusBank);

            // Unclicking a bank's last card removes that card; the bank stays followed.
            Activity types = openTypes(banks, 1); // 北辰银行
            ListView typeList = (ListView) types.findViewById(R.id.listView);
            // The type the user already holds is the second one, so it opens already marked.
            assertTrue(mgr.getAllCardList().get(1).isClicked);
            shadowOf(typeList).performItemClick(1);
            AppHost.run(100);
            // A second click on the image unmarks the type. Next step then saves without it.
            typeList.getChildAt(1).findViewById(R.id.card_click_img).performClick();
            types.findViewById(R.id.next_step).performClick();
            AppHost.run(500);
            // Bank 2 loses its card but stays followed with an empty card id, and it now comes
            // after bank 4.
            assertEquals("4/: 2/:", cardIds(reload()));
        } finally {
            restore(beforeJson);
        }
    }
}
