/*
 * Provides one registration form, set to phone or mail mode by setType before its view is created.
 * Every text change re-checks which confirm and captcha buttons are shown. Confirm validates the
 * input with dataCheck and sends a register MapMessage straight to the RegisterManager singleton.
 * The captcha button fills in and shows the shared RegisterAlertDialog, and that dialog's confirm
 * button sends the captcha request. Results are dispatched to the hosting activity, not to this
 * fragment.
 */
package com.lorsalia.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.common.CMType;
import com.lorsalia.common.MapMessage;
import com.lorsalia.fragment.BaseFragment;
import com.lorsalia.module.setting.ServiceTermsActivity;
import com.lorsalia.util.StringUtil;

public class RegisterFragment extends BaseFragment implements android.view.View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener, TextWatcher {
    public static final int TYPE_TEL = 0;
    public static final int TYPE_MAIL = 1;
    static final String TAG = "RegisterSwitchFragment";
    private View m_view;
    private RelativeLayout m_layoutTel;
    private RelativeLayout m_layoutMail;
    private RelativeLayout m_layoutCode;
    private Button m_btnConfirm;
    private Button m_btnConfirmGray;
    private Button m_btnCode;
    private Button m_btnCodeGray;
    private EditText m_txtTel;
    private EditText m_txtMail;
    private EditText m_txtPassWord;
    private EditText m_txtCode;
    private TextView m_txtTerm;
    private RegisterAlertDialog m_customDialog;
    /**
     * Read by initView and by the validation methods; if setType is never called it stays 0, which
     * is TYPE_TEL.
     */
    private int m_type;
    private RegisterManager m_registerManager;
    private Context m_context;
    /**
     * Phone number or mail address last submitted, or the phone number read when the captcha
     * button was tapped; the dialog's confirm sends this value.
     */
    private String m_lastId;
    private String m_lastPassWord;
    private String m_lastCode;

    public void setType(int type) {
        m_type = type;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept; it is detached from its old parent before being
        // returned, because Android will not add a view that already has a parent.
        if (m_view != null) {
            ViewGroup parent = (ViewGroup) m_view.getParent();
            if (parent != null) {
                parent.removeView(m_view);
            }
        } else {
            m_view = inflater.inflate(R.layout.fragment_register, null);
            m_registerManager = RegisterManager.getInstance();

            initView();
            initListener();
        }
        return m_view;
    }

    private void initView() {
        m_layoutTel = (RelativeLayout) m_view.findViewById(R.id.item_tel);
        m_layoutMail = (RelativeLayout) m_view.findViewById(R.id.item_mail);
        m_layoutCode = (RelativeLayout) m_view.findViewById(R.id.item_captcha);
        m_btnConfirm = (Button) m_view.findViewById(R.id.btn_confirm);
        m_btnConfirmGray = (Button) m_view.findViewById(R.id.btn_confirm_gray);
        m_btnCode = (Button) m_view.findViewById(R.id.btn_captcha);
        m_btnCodeGray = (Button) m_view.findViewById(R.id.btn_captcha_gray);
        m_txtTel = (EditText) m_view.findViewById(R.id.txt_input_tel);
        m_txtMail = (EditText) m_view.findViewById(R.id.txt_input_mail);
        m_txtCode = (EditText) m_view.findViewById(R.id.txt_input_captcha);
        m_txtPassWord = (EditText) m_view.findViewById(R.id.txt_input_password);
        m_txtTerm = (TextView) m_view.findViewById(R.id.txt_term);

        // The hidden phone or mail row keeps its space, while the captcha row collapses on the
        // mail page.
        m_layoutTel.setVisibility(m_type != TYPE_TEL ? View.INVISIBLE : View.VISIBLE);
        m_layoutMail.setVisibility(m_type != TYPE_MAIL ? View.INVISIBLE : View.VISIBLE);
        m_layoutCode.setVisibility(m_type != TYPE_TEL ? View.GONE : View.VISIBLE);
        String tip = "\u6211\u4EEC\u5C06\u53D1\u9001\u9A8C\u8BC1\u7801\u77ED\u4FE1\u5230\u8FD9\u4E2A\u53F7\u7801\uFF1A\n";
        // Both pages in the activity get the same dialog instance, so whichever sets a callback
        // last wins; showConfirmToast sets the callback again right before showing.
        m_customDialog = RegisterAlertDialog.createDialog(m_context, getActivity());
        // The number part starts empty; showConfirmToast fills it from the phone field.
        m_customDialog.setTxt(tip, "");
        m_customDialog.setConfirmCallback(new android.view.View.OnClickListener() {

           
            @Override
            public void onClick(View v) {
                onGetCaptcha(m_lastId);
                m_customDialog.dismiss();
            }

        });
        m_customDialog.setCancelCallback(new android.view.View.OnClickListener() {

           
            @Override
            public void onClick(View v) {
                m_customDialog.dismiss();
            }

        });
        // All fields start empty, so the gray confirm button shows first.
        setConfirmable(confirmableTest());
    }

    private void initListener() {
        m_btnConfirm.setOnClickListener(this);
        m_btnCode.setOnClickListener(this);
        m_txtTerm.setOnClickListener(this);
        m_txtTel.addTextChangedListener(this);
        m_txtMail.addTextChangedListener(this);
        m_txtPassWord.addTextChangedListener(this);
        m_txtCode.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // dataCheck shows its own toast for the first problem it finds and stops the
            // submission.
            if (dataCheck().booleanValue()) {
                m_lastPassWord = m_txtPassWord.getText().toString().trim();
                switch (m_type) {
                case TYPE_TEL:
                    // Only the phone page sends a captcha; the mail path sends just the address
                    // and password.
                    m_lastCode = m_txtCode.getText().toString().trim();
                    m_lastId = m_txtTel.getText().toString().trim();
                    onTelRegister(m_lastId, m_lastPassWord, m_lastCode);
                    break;
                case TYPE_MAIL:
                    m_lastId = m_txtMail.getText().toString().trim();
                    onMailRegister(m_lastId, m_lastPassWord);
                    break;
                default:
                    break;
                }
            }
            break;
        case R.id.btn_captcha:
            // The number is read when the button is tapped, so editing the field while the dialog
            // is open does not change what gets sent.
            m_lastId = m_txtTel.getText().toString().trim();
            showConfirmToast();
            break;
        case R.id.txt_term:
            intentToTerm();
            break;
        default:
            break;
        }
    }

    private void onGetCaptcha(String tel) {
        // A null or empty number ends the method quietly, with no request and no toast.
        if (tel == null || tel.isEmpty()) {
            return;
        }
        MapMessage cm = new MapMessage(CMType.REGISTER_GET_CAPTCHA);
        cm.setElement("tel", tel);
        // Calls the manager directly instead of going through the message dispatcher; the manager
        // builds and queues the HTTP request.
        m_registerManager.OnReceiveMessage(cm);
    }

    private void onMailRegister(String mail, String password) {
        MapMessage cm = new MapMessage(CMType.REGISTER_MAIL_REGISTER);
        cm.setElement("userId", mail);
        cm.setElement("password", password);
        m_registerManager.OnReceiveMessage(cm);
    }

    private void onTelRegister(String tel, String password, String captcha) {
        MapMessage cm = new MapMessage(CMType.REGISTER_TEL_REGISTER);
        cm.setElement("userId", tel);
        cm.setElement("password", password);
        cm.setElement("captcha", captcha);
        m_registerManager.OnReceiveMessage(cm);
    }

    /**
     * Checks only that the fields are non-empty; dataCheck checks formats and lengths when confirm
     * is tapped.
     */
    protected Boolean confirmableTest() {
        switch (m_type) {
        case TYPE_TEL:
            if (m_txtTel.getText().length() > 0 && m_txtPassWord.getText().length() > 0
                    && m_txtCode.getText().length() > 0) {
                return Boolean.valueOf(true);
            } else {
                return Boolean.valueOf(false);
            }
        case TYPE_MAIL:
            if (m_txtMail.getText().length() > 0 && m_txtPassWord.getText().length() > 0) {
                return Boolean.valueOf(true);
            } else {
                return Boolean.valueOf(false);
            }
        default:
            return Boolean.valueOf(false);
        }
    }

    protected void setConfirmable(Boolean confirmable) {
        // Exactly one of the two buttons is visible; only the active one has a click listener, so
        // the gray one ignores taps.
        m_btnConfirm.setVisibility(confirmable.booleanValue() ? View.VISIBLE : View.GONE);
        m_btnConfirmGray.setVisibility(!confirmable.booleanValue() ? View.VISIBLE : View.GONE);
    }

    protected void setCodeable(Boolean codeable) {
        // Same swap for the captcha buttons; verificationCodeTest keeps the gray one on the mail
        // page.
        m_btnCode.setVisibility(codeable.booleanValue() ? View.VISIBLE : View.GONE);
        m_btnCodeGray.setVisibility(!codeable.booleanValue() ? View.VISIBLE : View.GONE);
    }

    protected void showConfirmToast() {
        String tip = "\u6211\u4EEC\u5C06\u53D1\u9001\u9A8C\u8BC1\u7801\u77ED\u4FE1\u5230\u8FD9\u4E2A\u53F7\u7801:";
        m_customDialog.setTxt(tip, m_txtTel.getText().toString().trim());
        // Sets the confirm callback again so this fragment's m_lastId is sent, even if the other
        // page set the shared dialog's callback last.
        m_customDialog.setConfirmCallback(new android.view.View.OnClickListener() {

          
            @Override
            public void onClick(View v) {
                onGetCaptcha(m_lastId);
                m_customDialog.dismiss();
            }

        });
        m_customDialog.show();
    }

    protected void intentToTerm() {
        Intent intent = new Intent();
        intent.setClass(m_context, ServiceTermsActivity.class);
        startActivity(intent);
    }

    protected Boolean dataCheck() {
        // The password is checked first, on both pages, against the bounds 6 and 12 after
        // trimming.
        if (!StringUtil.checkLength(m_txtPassWord.getText().toString().trim(), 6, 12)) {
            showToast("密码长度不符合要求");
            return Boolean.valueOf(false);
        }
        switch (m_type) {
        case TYPE_TEL:
            if (!StringUtil.checkTel(m_txtTel.getText().toString().trim())) {
                showToast("请正确填写手机号");
                return Boolean.valueOf(false);
            }
            // Only checks that a captcha was entered; its value is checked by the server.
            if (m_txtCode.getText().toString().trim().isEmpty()) {
                showToast("请填写验证码");
                return Boolean.valueOf(false);
            }
            break;
        case TYPE_MAIL:
            if (!StringUtil.checkEmail(m_txtMail.getText().toString().trim())) {
                showToast("请正确填写邮箱");
                return Boolean.valueOf(false);
            }
            break;
        }
        return Boolean.valueOf(true);
    }

    protected Boolean verificationCodeTest() {
        if (m_type != TYPE_TEL) {
            return Boolean.valueOf(false);
        } else {
            // True only on the phone page with a non-empty phone field; the mail page returns
            // false.
            return m_txtTel.getText().length() <= 0 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        }
    }

   
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit in any of the four watched fields, keeping both button pairs in
        // step with the input.
        setConfirmable(confirmableTest());
        setCodeable(verificationCodeTest());
    }

   
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

   
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

   
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private void hideInput() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) m_context
                    .getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception exception) {

        }
    }
}
