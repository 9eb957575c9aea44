/*
 * Continue button of the play-over panel: after the shared 500 ms click guard, it dismisses
 * playOverPopup and then branches on hasRecording.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

final class ContinueClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	ContinueClickListener(PlayActivity activity)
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
		activity.playOverPopup.dismiss();

		// With a recording, the pending restart is flagged on the activity and message 6 is
		// posted; without one, the activity simply closes.
		if (activity.hasRecording)
		{
			PlayActivity.setPendingRestart(activity);
			activity.handler.sendEmptyMessage(6);
		}
		else
		{
			activity.finishAndCleanup();
		}

		return;
	}
}
