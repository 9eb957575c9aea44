/*
 * Delete button of the save-success panel: after the shared 500 ms click guard, it counts the
 * click, closes saveSuccessPopup and posts message 9 rather than deleting anything itself.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.hero.log.ButtonClickCountManager;

final class DeleteRecordClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	DeleteRecordClickListener(PlayActivity activity)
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

		// 更新删除录音点击次数
		ButtonClickCountManager.getInstance().updateDeleteRecordClick();

		activity.saveSuccessPopup.dismiss();
		activity.handler.sendEmptyMessage(9);

		return;
	}
}
