/*
 * Update dialog listener for a mandatory update. Confirm still opens the update link, but cancel
 * closes the main activity instead of doing nothing.
 */
package com.jalladex.custom.ui.activity;

import com.jalladex.custom.net.entity.ClientUpdateInfo;

class ForceUpdateDialogListener extends UpdateDialogListener {

    ForceUpdateDialogListener(MainActivity activity, ClientUpdateInfo updateInfo) {
        super(activity, updateInfo);
    }

    @Override
    public void onCancel(int id) {
        activity.finish();
    }
}
