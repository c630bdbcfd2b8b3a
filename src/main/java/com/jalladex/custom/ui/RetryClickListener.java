/*
 * Forwards a click on the error page to onRetry with the activity's retryAction as it stands at
 * click time, the value onRequestResult last stored.
 */
package com.jalladex.custom.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final BaseActivity activity;

    RetryClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRetry(activity.retryAction);
    }
}
