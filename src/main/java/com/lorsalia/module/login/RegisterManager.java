/*
 * Turns registration messages from the UI into HTTP requests sent through Volley, and turns the
 * tagged responses into result messages. The constructor subscribes the singleton to the four
 * request-type ids, and responses arrive through OnReceiveMessage as maps with a "code" entry.
 * That one method handles both directions: the UI's register and captcha messages build requests,
 * and response types go to onRegisterResult or onGetCaptchaResult. These dispatch success or
 * failure messages, which RegisterActivity listens for.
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
import com.lorsalia.util.RequestUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterManager extends CMDispatcher implements IMessageObserver {
    /**
     * These ids tag outgoing requests, and the same ids are the message types this manager
     * subscribes to and handles as responses.
     */
    public static final int REQUEST_REGISTER_MAIL = 101100;
    public static final int REQUEST_GET_CAPTCHA = 101101;
    public static final int REQUEST_REGISTER_TEL = 101102;
    public static final int REQUEST_REGISTER_AUTO = 101103;
    private static RegisterManager m_instance = null;

    public static RegisterManager getInstance() {
        if (m_instance == null) {
            // Created on the first call, and the constructor subscribes it to the response types
            // at that point.
            m_instance = new RegisterManager();
        }
        return m_instance;
    }

    private RegisterManager() {
        addCMListener(REQUEST_REGISTER_MAIL);
        addCMListener(REQUEST_GET_CAPTCHA);
        addCMListener(REQUEST_REGISTER_TEL);
        addCMListener(REQUEST_REGISTER_AUTO);
    }

    private void MailRegister(String mail, String passWord) {
        String url = "https://api.backend.example/credit/user/emailRegister.htm";
        java.util.HashMap<String, String> param = new java.util.HashMap<String, String>();
        param.put("email", mail);
        param.put("password", passWord);
        // Sends the address and password as POST parameters.
        MarkedRequest r = new MarkedRequest2(Request.Method.POST, url, param);
        r.setRequestType(REQUEST_REGISTER_MAIL);
        VolleyUtil.addToRequestQueue(r);
    }

    private void GetCaptcha(String tel) {
        String url = "https://api.backend.example/credit/user/achieveMbCode.htm";
        java.util.HashMap<String, String> param = new java.util.HashMap<String, String>();
        param.put("mbphoneNum", tel);
        // For this GET the parameters are added to the URL itself, and the same map is also passed
        // to the request.
        String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
        MarkedRequest r = new MarkedRequest2(Request.Method.GET, totalUrl, param);
        r.setRequestType(REQUEST_GET_CAPTCHA);
        VolleyUtil.addToRequestQueue(r);

    }

    private void TelRegister(String tel, String passWord, String captcha) {
        String url = "https://api.backend.example/credit/user/telRegister.htm";
        java.util.HashMap<String, String> param = new java.util.HashMap<String, String>();
        param.put("mbphoneNum", tel);
        param.put("password", passWord);
        param.put("verifyCode", captcha);
        MarkedRequest r = new MarkedRequest2(Request.Method.POST, url, param);
        r.setRequestType(REQUEST_REGISTER_TEL);
        VolleyUtil.addToRequestQueue(r);
    }

    private void AutoRegister() {
    }

   
    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        HashMap<String, Object> messageContent = null;
        if (pMessage instanceof MapMessage) {
            messageContent = ((MapMessage) pMessage).getContent();
        }
        switch (pMessage.getType()) {
        case CMType.REGISTER_MAIL_REGISTER:
            // String.valueOf turns a missing key into the text "null" rather than failing.
            MailRegister(String.valueOf(messageContent.get("userId")),
                    String.valueOf(messageContent.get("password")));
            break;
        case CMType.REGISTER_GET_CAPTCHA:
            GetCaptcha(String.valueOf(messageContent.get("tel")));
            break;
        case CMType.REGISTER_TEL_REGISTER:
            TelRegister(String.valueOf(messageContent.get("userId")),
                    String.valueOf(messageContent.get("password")),
                    String.valueOf(messageContent.get("captcha")));
            break;
        // Mail, phone and auto responses all go through onRegisterResult, so listeners cannot tell
        // which kind of registration finished.
        case REQUEST_REGISTER_MAIL:
            onRegisterResult(messageContent);
            break;
        case REQUEST_GET_CAPTCHA:
            onGetCaptchaResult(messageContent);
            break;
        case REQUEST_REGISTER_TEL:
            onRegisterResult(messageContent);
            break;
        case REQUEST_REGISTER_AUTO:
            onRegisterResult(messageContent);
            break;
        default:
            break;
        }
    }

    private void onRegisterResult(Map<String, Object> response) {
        // The code is parsed as an integer; 0 and 200 count as success. For example, "200"
        // dispatches success with the response map, and "500" dispatches failure with the map,
        // whose "message" the activity shows.
        switch (Integer.valueOf(response.get("code").toString())) {
        case 0:
        case 200:
            dispatchCM(CMType.REGISTER_REGISTER_SUCCESS, response);
            break;
        default:
            dispatchCM(CMType.REGISTER_REGISTER_FAIL, response);
            break;
        }

    }

    private void onGetCaptchaResult(Map<String, Object> response) {
        switch (Integer.valueOf(response.get("code").toString())) {
        case 0:
        case 200:
            // Success carries no content; only failure passes the response on, so the activity can
            // show the server's message.
            dispatchCM(CMType.REGISTER_GET_CAPTCHA_SUCCESS);
            break;
        default:
            dispatchCM(CMType.REGISTER_GET_CAPTCHA_FAIL, response);
            break;
        }
    }

    public void addCMListener(int type) {
        // Subscribes through the m_manager field inherited from CMDispatcher, with this object as
        // the observer.
        m_manager.addCMListener(type, this);
    }

    public void removeCMListener(int type) {
        m_manager.removeCMListener(type, this);
    }
}
