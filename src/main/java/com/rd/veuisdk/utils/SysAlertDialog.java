/*
 * A static helper that builds the editor's two-button dialogs.
 */
package com.rd.veuisdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs of the editor's screens.
 */
public class SysAlertDialog {

    /**
     * A dialog with a title, a message and two buttons; the caller shows it.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String negative, DialogInterface.OnClickListener negativeListener,
                                              String positive, DialogInterface.OnClickListener positiveListener) {
        // Returns the dialog unshown; Android places the buttons by role, not by the order they
        // are set, and a null listener only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, negativeListener)
                .setPositiveButton(positive, positiveListener)
                .create();
    }
}
