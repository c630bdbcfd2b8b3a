/*
 * Receives the result of the update check that SideMenuView.checkVersion starts and closes its
 * loading dialog. It then offers a download dialog, toasts that the app is current, or toasts the
 * server's error message.
 */
package com.jalladex.custom.ui.widget;

import android.text.TextUtils;

import util.ToastUtils;
import network.Http;
import network.Response;
import res.R;
import util.JsonUtils;

import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.ui.DialogUtils;

class VersionCheckListener implements Http.Callback {
	final SideMenuView view;
	VersionCheckListener(SideMenuView v) {
		view = v;
	}

	@Override
	public void onResult(String actionUrl, Response response) {
		view.dismissLoading();
		
		// Only responses for the update endpoint are handled; the loading dialog above is closed
		// for any URL.
		if (actionUrl.equals("http://app.cinema.example/app/update")) {
			if (response.isSuccess()) {
				final ClientUpdateInfo versionInfo = JsonUtils.fromJson(
						response.data, ClientUpdateInfo.class);
				
				// The dialog title is the has-new string directly followed by the version from the
				// response.
				if (versionInfo.isUpdate()) {
					DialogUtils.showDialog(view.getContext(), 
							0, 
							view.getContext().getString(R.string.check_version_has_new) + versionInfo.version, 
							view.getContext().getString(R.string.check_version_download_warning), 
									0, 
									new UpdateDownloadListener(this,versionInfo));
				} else
					ToastUtils.show(view.activity, view.getContext().getString(R.string.check_version_latest));
			} else {
				// An empty failure message shows no toast at all.
				if (!TextUtils.isEmpty(response.message))
					ToastUtils.show(view.activity, response.message);
			}
		}
	}
}
