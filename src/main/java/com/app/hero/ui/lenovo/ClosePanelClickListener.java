/*
 * Close button of the delete-success panel: after the shared 500 ms click guard, it dismisses
 * deleteSuccessPopup and ends the activity through finishAndCleanup.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

final class ClosePanelClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	ClosePanelClickListener(PlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		if (System.currentTimeMillis() - activity.eventTime < 500L)
		{
			return;
		}
		else
		{
			activity.eventTime = System.currentTimeMillis();
		}

		// 消除popup对话框
		activity.deleteSuccessPopup.dismiss();

		activity.finishAndCleanup();

		return;
	}
}
