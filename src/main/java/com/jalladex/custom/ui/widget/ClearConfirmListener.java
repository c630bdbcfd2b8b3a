/*
 * Handles the answer to the clear-cache confirmation dialog. Confirming shows a loading dialog and
 * posts SideMenuView's clearRunnable one second later on its handler; cancel and neutral do
 * nothing.
 */
package com.jalladex.custom.ui.widget;

import res.R;

import com.jalladex.custom.ui.DialogUtils;

class ClearConfirmListener implements DialogUtils.DialogListener {

	final SideMenuView view;
	ClearConfirmListener(SideMenuView v) {
		view = v;
	}

	@Override
	public void onConfirm(int id) {
		// Any dialog still showing is closed before loadingDialog is replaced.
		view.dismissLoading();
		
		view.loadingDialog = DialogUtils.createLoadingDialog(view.getContext(), view.getContext().getString(R.string.clear_cache_waiting));
		view.loadingDialog.show();
		
		view.handler.postDelayed(view.clearRunnable, 1000);
	}

	@Override
	public void onCancel(int id) {
	}

	@Override
	public void onNeutral(int id) {
	}
	
}
