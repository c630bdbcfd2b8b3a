/*
 * Shows a resend countdown on the send button, one run per second, re-posting itself on
 * countdownView until the count reaches zero and then re-enabling the button.
 */
package com.jalladex.custom.ui.activity.logon;

import res.R;

class ForgetPasswordCountdown implements Runnable {

    final ForgetPasswordActivity activity;

    ForgetPasswordCountdown(ForgetPasswordActivity activity) {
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

        // This runs after either branch, so starting from 180 the button shows 180 down to 1, and
        // the run at zero leaves the count at -1.
        activity.countdownSeconds--;
    }

}
