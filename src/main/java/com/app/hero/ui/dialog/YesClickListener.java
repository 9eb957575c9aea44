/*
 * Click handler for the confirm dialog's Yes button. It dismisses the dialog, then reports
 * RESULT_YES to the listener if one is set.
 */
package com.app.hero.ui.dialog;

import android.view.View;

/**
 * 
 * 确定
 * 
 */
final class YesClickListener implements View.OnClickListener {

	private ConfirmDialog dialog;

	YesClickListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (dialog.listener != null) {
			dialog.listener.onResult(ConfirmDialog.RESULT_YES);
		}
	}

}
