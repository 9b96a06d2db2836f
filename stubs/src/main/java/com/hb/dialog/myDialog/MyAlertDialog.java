// Stand-in for the hb dialog library's MyAlertDialog: a title/message dialog with optional
// positive and negative buttons, built on android.app.AlertDialog.
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MyAlertDialog {
    private final AlertDialog.Builder builder;

    public MyAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Builds nothing in this stub, unlike the library, whose builder() creates the dialog and must
     * come first.
     */
    public MyAlertDialog builder() {
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener l) {
        builder.setPositiveButton(text, wrap(l));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener l) {
        builder.setNegativeButton(text, wrap(l));
        return this;
    }

    /** The AlertDialog dismisses itself after a button click. */
    private static DialogInterface.OnClickListener wrap(final View.OnClickListener l) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (l != null) {
                    l.onClick(((AlertDialog) d).getButton(which));
                }
            }
        };
    }

    public void show() {
        builder.show();
    }
}
