/*
 * Covers RegisterActivity's phone and e-mail forms against the stub server. Each test starts a
 * fresh AppHost and a set-up screen; page switches tabs and returns that fragment's view.
 * askCaptcha goes through the captcha dialog, and tapAndWait clears toasts first so it returns
 * only the reply to its own tap. New accounts use a random phone or a time-based e-mail, and
 * canLogIn shows the account works by logging in with it.
 */
package com.lorsalia.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;
import com.lorsalia.module.setting.ServiceTermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.Store;

@RunWith(AppTestRunner.class)
public class RegisterTest {

    private Activity screen;

    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** The form of page 0 (phone) or 1 (e-mail). */
    private View page(int index) {
        screen.findViewById(index == 0 ? R.id.txt_label_tel : R.id.txt_label_mail).performClick();
        // The fragment at index 0 is the phone form and the one at index 1 is the e-mail form,
        // matching the label just clicked.
        return ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps the view and waits for the toast that answers it. */
    private static String tapAndWait(View button) throws Exception {
        ShadowToast.reset();
        button.performClick();
        // At most 50 polls of 100 ms; the result is null if no toast came.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) AppHost.run(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String askCaptcha(View page, String phone) throws Exception {
        type(page, R.id.txt_input_tel, phone);
        page.findViewById(R.id.btn_captcha).performClick();
        // The captcha button opens a dialog, and the toast that answers its confirm is the
        // server's reply to the captcha request.
        return tapAndWait(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
    }

    private static boolean canLogIn(String account, String password) throws Exception {
        AppHost.logIn(account, password);
        return LoginManager.getInstance().hasLogin();
    }

    private static String newPhone() {
        // Gives 139 followed by eight zero-padded digits, for example 42 becomes 13900000042,
        // always eleven digits.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    @Test
    public void phoneRegistrationWithTheServersCaptchaCreatesTheAccount() throws Exception {
        String phone = newPhone();
        View page = page(0);
        assertEquals("验证码发送成功,请您查收.", askCaptcha(page, phone));
        // The stub server's Store records the captcha it issued for the phone, and the test reads
        // it from there.
        String captcha = Store.captchaFor(phone);
        assertNotNull(captcha);
        type(page, R.id.txt_input_password, "pass1234");
        type(page, R.id.txt_input_captcha, captcha);
        assertEquals("注册成功", tapAndWait(page.findViewById(R.id.btn_confirm)));
        assertTrue(screen.isFinishing());
        assertTrue(canLogIn(phone, "pass1234"));
    }

    @Test
    public void mailRegistrationCreatesTheAccount() throws Exception {
        String mail = "u" + System.nanoTime() + "@cardapp.example";
        View page = page(1);
        // The e-mail form hides the captcha row, so e-mail registration goes through without a
        // captcha.
        assertEquals(View.GONE, page.findViewById(R.id.item_captcha).getVisibility());
        type(page, R.id.txt_input_mail, mail);
        type(page, R.id.txt_input_password, "mail1234");
        assertEquals("注册成功", tapAndWait(page.findViewById(R.id.btn_confirm)));
        assertTrue(screen.isFinishing());
        assertTrue(canLogIn(mail, "mail1234"));
    }

    @Test
    public void badInputWrongCaptchaAndTakenAccountsAreRefused() throws Exception {
        View tel = page(0);
        type(tel, R.id.txt_input_tel, newPhone());
        type(tel, R.id.txt_input_captcha, "000000");
        type(tel, R.id.txt_input_password, "12345");
        // A five-character password is refused with the length message.
        assertEquals("密码长度不符合要求", tapAndWait(tel.findViewById(R.id.btn_confirm)));
        type(tel, R.id.txt_input_password, "123456");
        // Ten digits starting with 2 fails the phone number check.
        type(tel, R.id.txt_input_tel, "2380000000");
        assertEquals("请正确填写手机号", tapAndWait(tel.findViewById(R.id.btn_confirm)));
        String phone = newPhone();
        askCaptcha(tel, phone);
        // Chooses a code that is certain to differ from the one the Store issued.
        type(tel, R.id.txt_input_captcha, Store.captchaFor(phone).equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", tapAndWait(tel.findViewById(R.id.btn_confirm)));
        // An already registered phone is refused at the captcha request.
        assertEquals("该手机号已注册", askCaptcha(tel, "13800000001"));

        View mail = page(1);
        type(mail, R.id.txt_input_password, "123456");
        type(mail, R.id.txt_input_mail, "demo.cardapp.example");
        assertEquals("请正确填写邮箱", tapAndWait(mail.findViewById(R.id.btn_confirm)));
        type(mail, R.id.txt_input_mail, "DEMO@cardapp.example");
        // The registered address in upper case still counts as taken, so the comparison ignores
        // case.
        assertEquals("该邮箱已注册", tapAndWait(mail.findViewById(R.id.btn_confirm)));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void termsLinkShowsTheServiceTerms() throws Exception {
        page(0).findViewById(R.id.txt_term).performClick();
        // AppHost.next returns the activity started from the register screen, and its texts must
        // include the service_terms string.
        Activity terms = AppHost.next(screen);
        assertTrue(terms instanceof ServiceTermsActivity);
        assertTrue(AppHost.texts(terms).contains(terms.getString(R.string.service_terms)));
    }
}
