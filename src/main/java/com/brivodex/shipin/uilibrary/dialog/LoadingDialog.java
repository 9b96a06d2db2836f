/*
 * A themed progress dialog whose text can be changed before or after it is shown. The text is kept
 * in title until onCreate inflates dialog_loading and copies it into tv_dloading. setMessage
 * updates both the field and the view, while setTitle changes only the field. A value set through
 * setTitle therefore appears only if onCreate has not run yet.
 */
package com.brivodex.shipin.uilibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivodex.shipin.R;

public class LoadingDialog extends Dialog {
    private TextView tv_dloading;
    /**
     * Default text, kept until a constructor or setter replaces it.
     */
    private String title = "正在加载...";

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context, String title) {
        super(context, R.style.loadingDialogStyle);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // tv_dloading stays null until this line runs, which is why setMessage checks for null.
        tv_dloading = findViewById(R.id.tv_dloading);
        tv_dloading.setText(title);
        LinearLayout mLinearLayout = findViewById(R.id.LinearLayout);
        // An alpha of 210 out of 255 leaves the layout background about 82% opaque.
        mLinearLayout.getBackground().setAlpha(210);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the text, also on a dialog already shown.
     */
    public void setMessage(String message) {
        this.title = message;
        if (tv_dloading != null) {
            tv_dloading.setText(message);
        }
    }
}
