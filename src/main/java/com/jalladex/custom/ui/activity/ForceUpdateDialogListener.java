package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.ui.DialogUtils;

/**
 * The update that must be taken: confirm downloads it, cancel leaves the app.
 */
class ForceUpdateDialogListener implements DialogUtils.DialogListener {
    final MainActivity activity;
    final ClientUpdateInfo updateInfo;

    ForceUpdateDialogListener(MainActivity activity, ClientUpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onConfirm(int id) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.url)));
    }

    @Override
    public void onCancel(int id) {
        activity.finish();
    }

    @Override
    public void onNeutral(int id) {
    }
}
