/*
 * Turns login, re-login and logout requests from screens into POST requests tagged with a request
 * type, then handles the tagged replies through its own listeners. A successful login or re-login
 * stores the token, user id and a login flag in shared preferences. A failed login or re-login, or
 * a successful logout, clears them. In every case the outcome goes on to the UI as a message
 * carrying the reply map. The singleton registers for its three reply types once, in the private
 * constructor.
 */
package com.lorsalia.module.login;

import com.android.volley.Request;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMDispatcher;
import com.lorsalia.common.CMType;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.MapMessage;
import com.lorsalia.common.MarkedRequest;
import com.lorsalia.common.MarkedRequest2;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Single instance that turns UI codes 100000 (login), 100001 (auto re-login with the stored tk)
 * and 100002 (logout) into HTTP requests, as RegisterManager does. Their responses come back under
 * 100100 to 100102 and become 100105 (login success), 100106 (login failure), 100107 (logout
 * success) or 100108 (logout failure) for the UI. The login state lives in the shared preferences:
 * "tk", "userId", "loginFlag" and "account".
 */
public class LoginManager extends CMDispatcher implements IMessageObserver {
    /**
     * Request types set on outgoing requests; this instance listens for the same numbers to
     * receive the replies.
     */
    public static final int REQUEST_LOGIN = 100100;
    public static final int REQUEST_AUTO_LOGIN = 100101;
    public static final int REQUEST_LOGOUT = 100102;
    private static LoginManager m_instance = null;

    public static LoginManager getInstance() {
        // Created lazily on the first call, so the constructor's listener registration runs once.
        if (m_instance == null) {
            m_instance = new LoginManager();
        }
        return m_instance;
    }

    private LoginManager() {
        addCMListener(REQUEST_LOGIN);
        addCMListener(REQUEST_AUTO_LOGIN);
        addCMListener(REQUEST_LOGOUT);
    }

    public boolean hasLogin() {
        // False when nothing was stored, so a fresh install counts as logged out.
        return SharedPreferencesUtil.readBoolean("loginFlag", false);
    }

    public String getTK() {
        // The empty string, not null, when no token is stored or after clearLogin.
        return SharedPreferencesUtil.readString("tk", "");
    }

    public String getUserId() {
        return SharedPreferencesUtil.readString("userId", "");
    }

    private void UserLogin(String account, String passWord) {
        String url = "https://api.backend.example/credit/user/login.htm";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("account", account);
        param.put("password", passWord);
        // Saved before the reply arrives, so the account stays stored even if the login fails;
        // clearLogin does not touch this key.
        SharedPreferencesUtil.saveString("account", account);
        MarkedRequest r = new MarkedRequest2(Request.Method.POST, url, param);
        r.setRequestType(REQUEST_LOGIN);
        VolleyUtil.addToRequestQueue(r);
    }

    private void AutoLogin() {
        String url = "https://api.backend.example/credit/user/relogin.htm";
        HashMap<String, String> param = new HashMap<String, String>();
        // Sends the stored token, which is the empty string when none is stored.
        param.put("tk", getTK());
        MarkedRequest r = new MarkedRequest2(Request.Method.POST, url, param);
        r.setRequestType(REQUEST_AUTO_LOGIN);
        VolleyUtil.addToRequestQueue(r);
    }

    private void UserLogout() {
        String url = "https://api.backend.example/credit/user/logout.xhtm";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tk", getTK());
        MarkedRequest r = new MarkedRequest2(Request.Method.POST, url, param);
        r.setRequestType(REQUEST_LOGOUT);
        VolleyUtil.addToRequestQueue(r);
    }

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        // Stays null for a message that is not a MapMessage; the login and reply cases read it, so
        // they expect a MapMessage.
        HashMap<String, Object> messageContent = null;
        if (pMessage instanceof MapMessage) {
            messageContent = ((MapMessage) pMessage).getContent();
        }
        switch (pMessage.getType()) {
        case CMType.LOGIN_USER_LOGIN:
            // String.valueOf turns a missing key into the text "null" rather than throwing.
            UserLogin(String.valueOf(messageContent.get("userId")),
                    String.valueOf(messageContent.get("password")));
            break;
        case CMType.LOGIN_AUTO_LOGIN:
            AutoLogin();
            break;
        case CMType.LOGIN_USER_LOGOUT:
            UserLogout();
            break;
        case REQUEST_LOGIN:
        // A re-login reply goes through exactly the same handling as a fresh login reply.
        case REQUEST_AUTO_LOGIN:
            onLoginResult(messageContent);
            break;
        case REQUEST_LOGOUT:
            onLogoutResult(messageContent);
            break;
        default:
            break;
        }
    }

    /**
     * A login reply carries "tk" and "userId" in "content". A re-login reply may leave them out,
     * and then the stored ones stay. A failed re-login ends the stored session.
     */
    @SuppressWarnings("unchecked")
    private void onLoginResult(Map<String, Object> response) {
        // Parses the code through its text, so 200 and "200" both work. Both 0 and 200 count as
        // success, and any other value, such as 302, counts as failure.
        switch (Integer.valueOf(response.get("code").toString())) {
        case 0:
        case 200:
            Map<String, Object> content = (Map<String, Object>) response.get("content");
            if (content != null) {
                // The values are written only when content is present.
                SharedPreferencesUtil.saveString("tk", String.valueOf(content.get("tk")));
                SharedPreferencesUtil.saveString("userId", String.valueOf(content.get("userId")));
            }
            // The flag is set even when content is null, which keeps whatever token was stored
            // before.
            SharedPreferencesUtil.saveBoolean("loginFlag", true);
            dispatchCM(CMType.LOGIN_LOGIN_SUCCESS, response);
            break;
        default:
            // Cleared before the UI is told, so hasLogin is already false when the failure message
            // goes out.
            clearLogin();
            dispatchCM(CMType.LOGIN_LOGIN_FAIL, response);
            break;
        }
    }

    private void onLogoutResult(Map<String, Object> response) {
        switch (Integer.valueOf(response.get("code").toString())) {
        case 0:
        case 200:
            // Cleared before the success message goes out, for the same reason as in
            // onLoginResult.
            clearLogin();
            dispatchCM(CMType.LOGIN_LOGOUT_SUCCESS, response);
            break;
        default:
            // A failed logout leaves the stored login untouched.
            dispatchCM(CMType.LOGIN_LOGOUT_FAIL, response);
            break;
        }
    }

    private void clearLogin() {
        // Writes empty values rather than removing keys, matching the defaults that getTK,
        // getUserId and hasLogin return. The "account" key is kept.
        SharedPreferencesUtil.saveString("tk", "");
        SharedPreferencesUtil.saveString("userId", "");
        SharedPreferencesUtil.saveBoolean("loginFlag", false);
    }

    public void addCMListener(int type) {
        m_manager.addCMListener(type, this);
    }

    public void removeCMListener(int type) {
        m_manager.removeCMListener(type, this);
    }
}
