/*
 * Login screen that packs the trimmed account and password into a message and hands it straight to
 * LoginManager. It then waits for the success or failure broadcast. It registers for both result
 * types in onCreate and removes the same two in onDestroy.
 */
package com.lorsalia.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMType;
import com.lorsalia.common.MapMessage;
import com.lorsalia.framework.BaseActivity;

/**
 * Account and password form. LoginManager's 100105 closes the screen, and 100106 shows the reply's
 * "message". The register link is the only way to RegisterActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText m_account;
    private EditText m_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText("登录");
        m_account = (EditText) findViewById(R.id.txt_input_account);
        m_password = (EditText) findViewById(R.id.txt_input_password);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.txt_register).setOnClickListener(this);
        // Registered before any click can send a request, so a quick reply has a listener.
        addCMListener(CMType.LOGIN_LOGIN_SUCCESS);
        addCMListener(CMType.LOGIN_LOGIN_FAIL);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, matching the two registrations in onCreate.
        removeCMListener(CMType.LOGIN_LOGIN_SUCCESS);
        removeCMListener(CMType.LOGIN_LOGIN_FAIL);
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
        // The empty title keeps the action bar's own title blank; the toolbar_title view set in
        // onCreate shows the caption instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // The key is "userId" although it carries the account text; LoginManager reads this
            // same key and sends the value as account.
            MapMessage message = new MapMessage(CMType.LOGIN_USER_LOGIN);
            message.setElement("userId", m_account.getText().toString().trim());
            message.setElement("password", m_password.getText().toString().trim());
            // Called directly rather than dispatched, so the request is queued before onClick
            // returns.
            LoginManager.getInstance().OnReceiveMessage(message);
            break;
        case R.id.txt_register:
            startActivity(new Intent(this, RegisterActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        switch (pMessage.getType()) {
        case CMType.LOGIN_LOGIN_SUCCESS:
            finish();
            break;
        case CMType.LOGIN_LOGIN_FAIL:
            // The map is the server reply; a missing message shows as the text "null".
            showToast(((MapMessage) pMessage).getContent().get("message") + "");
            break;
        default:
            break;
        }
    }
}
