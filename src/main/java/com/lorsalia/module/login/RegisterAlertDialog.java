/*
 * Provides a confirm-or-cancel dialog with a title, description text and phone text, shared by
 * whatever asks for it within the same activity. createDialog builds the dialog and fills in its
 * view fields, and callers then set the text and button listeners on the returned instance.
 */
package com.lorsalia.module.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.R;

import java.lang.ref.WeakReference;

/**
 * One dialog shared per activity. The shared dialog and its activity are held weakly, so a
 * destroyed activity is not kept.
 */
public class RegisterAlertDialog extends Dialog {
    private Button m_btnConfirm;
    private Button m_btnCancel;
    private TextView m_txtDescription;
    private TextView m_txtTel;
    private TextView m_txtTitle;
    /**
     * Starts out empty, so the first createDialog call always builds a dialog.
     */
    private static WeakReference<RegisterAlertDialog> m_instance = new WeakReference<RegisterAlertDialog>(null);
    private static WeakReference<Activity> m_master = new WeakReference<Activity>(null);

    public RegisterAlertDialog(Context context) {
        super(context);
    }

    public RegisterAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static RegisterAlertDialog createDialog(Context context, Activity activity) {
        RegisterAlertDialog instance = m_instance.get();
        // A new dialog is built only when the old one has been collected or a different activity
        // is asking; otherwise the caller gets the same instance, with the text and listeners set
        // earlier.
        if (instance == null || activity != m_master.get()) {
            instance = new RegisterAlertDialog(context, R.style.AlertDialog);
            instance.setContentView(R.layout.dialog_register_alert);
            // Centers the dialog in its window.
            instance.getWindow().getAttributes().gravity = Gravity.CENTER;
            instance.m_txtTitle = (TextView) instance.findViewById(R.id.txt_title);
            instance.m_txtDescription = (TextView) instance.findViewById(R.id.txt_description);
            instance.m_txtTel = (TextView) instance.findViewById(R.id.txt_tel);
            instance.m_btnConfirm = (Button) instance.findViewById(R.id.btn_confirm);
            instance.m_btnCancel = (Button) instance.findViewById(R.id.btn_cancel);
            m_instance = new WeakReference<RegisterAlertDialog>(instance);
            m_master = new WeakReference<Activity>(activity);
        }
        return instance;
    }

    /**
     * Works only after createDialog has filled the views.
     */
    public void setTitle(String title) {
        m_txtTitle.setText(title);
    }

    public void setTxt(String description, String tel) {
        // View fields stay null on a dialog made through a constructor rather than createDialog;
        // in that case this method does nothing.
        if (m_txtDescription != null) {
            m_txtDescription.setText(description);
            m_txtTel.setText(tel);
        }
    }

    public void setConfirmCallback(android.view.View.OnClickListener cb) {
        // Replaces any earlier listener, and every holder of the shared instance sees the change.
        m_btnConfirm.setOnClickListener(cb);
    }

    public void setCancelCallback(android.view.View.OnClickListener cb) {
        m_btnCancel.setOnClickListener(cb);
    }
}
