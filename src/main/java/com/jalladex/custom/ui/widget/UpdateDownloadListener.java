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
		Uri uri = Uri.parse(info.url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		parent.view.getContext().startActivity(intent);
	}

	@Override
	public void onCancel(int id) {
		
	}

	@Override
	public void onNeutral(int id) {
		
	}
}
