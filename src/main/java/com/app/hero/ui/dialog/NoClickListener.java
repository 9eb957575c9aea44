/*
 * Click handler for the confirm dialog's No button. It dismisses the dialog, then reports
 * RESULT_NO to the listener if one is set.
 */
package com.app.hero.ui.dialog;

import android.view.View;

/**
 *
 * 取消
 *
 */
final class NoClickListener implements View.OnClickListener {

	private ConfirmDialog dialog;

	NoClickListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (dialog.listener != null) {
			dialog.listener.onResult(ConfirmDialog.RESULT_NO);
		}
	}

}
