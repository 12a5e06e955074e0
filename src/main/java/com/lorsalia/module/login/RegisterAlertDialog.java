package com.lorsalia.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.R;

/**
 * One dialog shared through static fields. Because the views are static, the setters always act on
 * the most recently built dialog, whatever instance they are called on.
 */
public class RegisterAlertDialog extends Dialog {
    private static Button m_btnConfirm;
    private static Button m_btnCancel;
    private static TextView m_txtDescription;
    private static TextView m_txtTel;
    private static TextView m_txtTitle;
    private static RegisterAlertDialog m_instance = null;
    private static Activity m_master = null;

    public RegisterAlertDialog(Context context) {
        super(context);
    }

    public RegisterAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static RegisterAlertDialog createDialog(Context context, Activity activity) {
        // A new dialog is built only when none exists or a different activity asks. Otherwise the
        // existing one is returned with its earlier text and callbacks.
        if (m_instance == null || activity != m_master) {
            m_instance = new RegisterAlertDialog(context, R.style.AlertDialog);
            m_instance.setContentView(R.layout.dialog_register_alert);
            ((android.view.WindowManager.LayoutParams) m_instance.getWindow().getAttributes()).gravity = 17;
            m_txtTitle = (TextView) m_instance.findViewById(R.id.txt_title);
            m_txtDescription = (TextView) m_instance.findViewById(R.id.txt_description);
            m_txtTel = (TextView) m_instance.findViewById(R.id.txt_tel);
            m_btnConfirm = (Button) m_instance.findViewById(R.id.btn_confirm);
            m_btnCancel = (Button) m_instance.findViewById(R.id.btn_cancel);
            m_master = activity;
        }
        return m_instance;
    }

    /**
     * Works only after createDialog has filled the static views.
     */
    public void setTitle(String title) {
        m_txtTitle.setText(title);
    }

    public void setTxt(String description, String tel) {
        if (m_instance != null) {
            m_txtDescription.setText(description);
            m_txtTel.setText(tel);
        }
    }

    public void setConfirmCallback(android.view.View.OnClickListener cb) {
        m_btnConfirm.setOnClickListener(cb);
    }

    public void setCancelCallback(android.view.View.OnClickListener cb) {
        m_btnCancel.setOnClickListener(cb);
    }
}
