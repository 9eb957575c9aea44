/*
 * Dialog result listener for the my-records screen that ignores every result. The activity it
 * receives is stored but never read.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.ResultListener;

final class NoOpRecordDialogListener implements ResultListener {

	@SuppressWarnings("unused")
	private MyRecordSongActivity activity;

	NoOpRecordDialogListener(MyRecordSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int resultCode) {
	}
}
