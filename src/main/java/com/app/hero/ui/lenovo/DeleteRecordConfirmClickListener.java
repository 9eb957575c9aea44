/*
 * Confirm button of the delete dialog: after the shared 500 ms click guard, it checks the record's
 * state in RecordManager and then either refuses or deletes and logs.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.file.AppHelper;
import com.app.hero.stats.DeleteStatsManager;
import com.app.hero.log.LogActionManager;
import com.app.hero.model.manager.RecordManager;

final class DeleteRecordConfirmClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	DeleteRecordConfirmClickListener(PlayActivity activity)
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
		// State 1 means uploading, per the case comment; every other state, including unknown
		// ones, falls to default and deletes.
		switch (RecordManager.getInstance().getCurrRecordState(activity.recordName))
		{
			// 录音正在上传
			case 1:
				// The toast says the recording is uploading and to delete it later; the dialog
				// stays open so the user can try again.
				AppHelper.showToast(activity, "正在上传录音，请稍候删除");
				break;
			default:

				RecordManager.getInstance().delete(activity.recordName);
				AppHelper.showToast(activity, "录音已删除");
				activity.deleteDialogPopup.dismiss();
				activity.handler.sendEmptyMessage(10);

				// Stats are gathered in the DeleteStatsManager singleton after the deletion and
				// then turned into a delete-record log action.
				DeleteStatsManager.getInstance().setSongId(activity.song.getSongId());
				DeleteStatsManager.getInstance().setSongName(activity.song.getSongName());
				DeleteStatsManager.getInstance().setSinger(activity.song.getSinger());
				DeleteStatsManager.getInstance().setScore(activity.currentScore);

				LogActionManager.getInstance().createDeleteRecordLogAction(DeleteStatsManager.getInstance().getLogData());
				break;
		}
	}
}
