/*
 * Dialog result listener for the play screen that ignores every result. The activity it receives
 * is stored but never read.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.ResultListener;

final class NoOpDialogButtonListener implements ResultListener {

	@SuppressWarnings("unused")
	private PlayActivity activity;

	NoOpDialogButtonListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int resultCode) {
	}
}
