/*
 * Shows a spinner with a message while work runs. The constructor builds the layout in code, and
 * show() creates, configures and displays the dialog in one call, returning it so the caller can
 * change the message or dismiss it later.
 */
package com.miretro.air;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog showing a spinner beside a message.
 */
public class ProgressHUD extends Dialog {

    /**
     * Kept so setMessage can change the text after the dialog is showing.
     */
    private TextView messageView;

    public ProgressHUD(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Only left padding, to separate the text from the spinner.
        messageView.setPadding(32, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The back key cancels, and so reaches this listener, only when cancelable is true.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
