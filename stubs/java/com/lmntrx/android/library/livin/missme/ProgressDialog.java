// Stand-in for MissMe: a plain progress dialog (spinner and message).
package com.lmntrx.android.library.livin.missme;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView messageView;

    public ProgressDialog(Activity activity) {
        super(activity);
        int pad = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(activity);
        messageView = new TextView(activity);
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
}
