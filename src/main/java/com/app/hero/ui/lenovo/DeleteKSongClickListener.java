/*
 * Discards the just-sung recording from the save dialog: it deletes it from RecordManager, closes
 * the dialog and the activity, then logs a karaoke-count record with save type 0.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.hero.stats.KSongStatsManager;
import com.app.hero.log.LogActionManager;
import com.app.hero.model.manager.RecordManager;

final class DeleteKSongClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	DeleteKSongClickListener(PlayActivity activity)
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
		RecordManager.getInstance().delete(activity.recordName);
		activity.saveDialogPopup.dismiss();
		activity.finishAndCleanup();
		// The KSongStatsManager singleton is filled field by field before getLogData reads it;
		// type 0 here and 1 in SaveKSongClickListener tell the two outcomes apart.
		KSongStatsManager.getInstance().setSongId(activity.song.getSongId());
		KSongStatsManager.getInstance().setSongName(activity.song.getSongName());
		KSongStatsManager.getInstance().setHeadsetState(activity.headsetState);
		KSongStatsManager.getInstance().setSinger(activity.song.getSinger());
		KSongStatsManager.getInstance().setScore(activity.currentScore);
		KSongStatsManager.getInstance().setSaveType(0);
		LogActionManager.getInstance().createKSongCountLogAction(KSongStatsManager.getInstance().getLogData());
		return;
	}
}
