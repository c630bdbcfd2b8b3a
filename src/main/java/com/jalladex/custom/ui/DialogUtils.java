/*
 * Builds two kinds of dialog. The first is an indeterminate ProgressDialog for loading, which is
 * returned without being shown. The second is an AlertDialog: every showDialog, showConfirmDialog
 * and showUpdateDialog overload funnels into the private show method, which displays it at once.
 * Each alert gets one DialogButtonListener carrying the caller's id, so one DialogListener can
 * serve several dialogs and tell them apart by that id. The overloads differ only in the button
 * texts, icon and cancelable flag they pass.
 */
package com.jalladex.custom.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import res.R;

public class DialogUtils {

    /**
     * Callback for alert buttons, where id is the value passed when the dialog was shown. Dialogs
     * built here add no neutral button, so onNeutral is not called by them.
     */
    public interface DialogListener {
        void onConfirm(int id);

        void onCancel(int id);

        void onNeutral(int id);
    }

    /**
     * The caller must call show() on the result. cancelListener runs when the user cancels, by
     * back key when cancelable is true, or by a touch outside when canceledOnTouchOutside is true.
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable,
                                             boolean canceledOnTouchOutside,
                                             DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Cancelable by the back key but not by a touch outside, and with no cancel listener.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return createLoadingDialog(context, msg, true, false, null);
    }

    public static Dialog showDialog(Context context, int id, String title, String message, int iconId,
                                    DialogListener listener) {
        // Uses the OK and cancel texts from resources, and the dialog is cancelable.
        return show(context, id, title, message, context.getString(R.string.common_ok),
                context.getString(R.string.toolkit_cancel), iconId, listener, true);
    }

    public static Dialog showDialog(Context context, int id, String title, String message, String confirmText,
                                    int iconId, DialogListener listener) {
        // A null cancel text leaves out the negative button, so only the confirm button appears.
        return show(context, id, title, message, confirmText, null, iconId, listener, true);
    }

    public static Dialog showDialog(Context context, int id, String title, String message, String confirmText,
                                    String cancelText, int iconId, DialogListener listener) {
        return show(context, id, title, message, confirmText, cancelText, iconId, listener, true);
    }

    public static Dialog showConfirmDialog(Context context, int id, String title, String message,
                                           String confirmText, int iconId, DialogListener listener) {
        // A single-button dialog that is not cancelable, so the back key cannot dismiss it and the
        // user has to press confirm.
        return show(context, id, title, message, confirmText, null, iconId, listener, false);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String confirmText,
                                           String cancelText, DialogListener listener, boolean cancelable) {
        // Passes id 0 and icon 0, so no icon is set and the listener always receives id 0.
        return show(context, 0, title, message, confirmText, cancelText, 0, listener, cancelable);
    }

    public static Dialog showUpdateDialog(Context context, int id, String title, String message, int iconId,
                                          DialogListener listener) {
        // Same as the two-button dialog, but with the update now and update later texts.
        return show(context, id, title, message, context.getString(R.string.toolkit_update_now),
                context.getString(R.string.toolkit_update_later), iconId, listener, true);
    }

    private static Dialog show(Context context, int id, String title, String message, String confirmText,
                               String cancelText, int iconId, DialogListener listener, boolean cancelable) {
        DialogButtonListener buttonListener = new DialogButtonListener(id, listener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, buttonListener);
        // A null cancelText gives a dialog with one button.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, buttonListener);
        }
        // 0 stands for no icon.
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        // builder.show() both creates and displays the dialog, so the returned Dialog is already
        // on screen.
        return builder.show();
    }
}
