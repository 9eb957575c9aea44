/*
 * Cancel button of the delete dialog: after the shared 500 ms click guard, it closes
 * deleteDialogPopup and posts message 8 to the activity handler.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	CancelClickListener(PlayActivity activity)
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

		activity.deleteDialogPopup.dismiss();
		activity.handler.sendEmptyMessage(8);
	}
}
