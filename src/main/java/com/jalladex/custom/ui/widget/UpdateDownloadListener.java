/*
 * Handles the new-version dialog from VersionCheckListener. Confirming opens the update info's URL
 * with an ACTION_VIEW intent from the side menu's context; cancel and neutral do nothing.
 */
package com.jalladex.custom.ui.widget;

import android.content.Intent;
import android.net.Uri;

import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.ui.DialogUtils;

class UpdateDownloadListener implements DialogUtils.DialogListener {
	final VersionCheckListener parent;
	final ClientUpdateInfo info;
	UpdateDownloadListener(VersionCheckListener p, ClientUpdateInfo i) {
		parent = p;
		info = i;
	}

	@Override
	public void onConfirm(int id) {
		parent.view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
	}

	@Override
	public void onCancel(int id) {
		
	}

	@Override
	public void onNeutral(int id) {
		
	}
}
