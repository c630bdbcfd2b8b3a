/*
 * Clears the cache once the user confirms: empties the in-memory image cache, deletes the cache
 * directory, then closes the loading dialog, refreshes the size label and toasts success.
 */
package com.jalladex.custom.ui.widget;

import util.LogUtils;
import util.ToastUtils;
import res.R;

import com.jalladex.custom.application.AppContext;

class ClearCacheRunnable implements Runnable {
	final SideMenuView view;
	ClearCacheRunnable(SideMenuView v) {
		view = v;
	}

	@Override
	public void run() {
		LogUtils.error("mClearRunnable", "clearCache -->>");

		AppContext.getInstance().imageCache.clear();
		view.deletePath(view.getContext().getCacheDir().getAbsolutePath());
		
		view.dismissLoading();

		view.refreshCacheSize();

		ToastUtils.show(
				view.getContext(),
				view.getContext().getString(R.string.clear_cache_success));
	}
}
