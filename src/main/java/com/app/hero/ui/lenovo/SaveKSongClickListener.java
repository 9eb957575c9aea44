/*
 * Keep button of the save dialog: after the shared 500 ms click guard, it closes the dialog, opens
 * the author chooser, then logs a karaoke-count record with save type 1.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.hero.stats.KSongStatsManager;
import com.app.hero.log.LogActionManager;

final class SaveKSongClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	SaveKSongClickListener(PlayActivity activity)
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

		activity.saveDialogPopup.dismiss();
		PlayActivity.showAuthorChooser(activity);
		// The KSongStatsManager singleton is filled field by field before getLogData reads it;
		// type 1 here and 0 in DeleteKSongClickListener tell the two outcomes apart.
		KSongStatsManager.getInstance().setSongId(activity.song.getSongId());
		KSongStatsManager.getInstance().setSongName(activity.song.getSongName());
		KSongStatsManager.getInstance().setHeadsetState(activity.headsetState);
		KSongStatsManager.getInstance().setSinger(activity.song.getSinger());
		KSongStatsManager.getInstance().setScore(activity.currentScore);
		KSongStatsManager.getInstance().setSaveType(1);
		LogActionManager.getInstance().createKSongCountLogAction(KSongStatsManager.getInstance().getLogData());
		return;
	}
}
