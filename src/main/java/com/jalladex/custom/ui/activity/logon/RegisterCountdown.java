/*
 * Drives the registration screen's resend countdown. Each run shows the remaining seconds and
 * posts itself again one second later, and the run at zero restores the send button.
 */
package com.jalladex.custom.ui.activity.logon;

import res.R;

class RegisterCountdown implements Runnable {

    final RegisterActivity activity;

    RegisterCountdown(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.countdownSeconds == 0) {
            activity.sendCodeButton.setText(R.string.common_get_sms_code_again);
            activity.sendCodeButton.setEnabled(true);
        } else {
            activity.sendCodeButton.setText(activity.getString(R.string.common_sms_code_count,
                    String.valueOf(activity.countdownSeconds)));
            activity.countdownView.postDelayed(activity.countdownRunnable, 1000);
        }

        // The decrement follows both branches, so the zero run ends at -1 and posts no further
        // run.
        activity.countdownSeconds--;
    }

}
