/*
 * Routes an AlertDialog button press to a DialogListener, tagged with the id given at
 * construction. The positive button calls onConfirm and every other button calls onCancel, so
 * onNeutral is never reached from here.
 */
package com.jalladex.custom.ui;

import android.content.DialogInterface;

class DialogButtonListener implements DialogInterface.OnClickListener {
    final int id;
    final DialogUtils.DialogListener listener;

    DialogButtonListener(int id, DialogUtils.DialogListener listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onConfirm(id);
        } else {
            listener.onCancel(id);
        }
    }
}
