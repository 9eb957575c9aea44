/*
 * Sing-again button of the save-success panel: after the shared 500 ms click guard, it records
 * timing and click-count stats, closes and clears the panel, then calls restartPlay(3).
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.stats.KSongStatsManager;

final class KSongAgainClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	KSongAgainClickListener(PlayActivity activity)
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

		// 缓存这次K歌再来一遍的时间
		GeneralDataManager.getInstance().updateCurrKsongTime((int) System.currentTimeMillis());

		// 更新再来一遍K歌次数
		ButtonClickCountManager.getInstance().updateAnewKSongClick();

		// 缓存K歌再来一遍按钮点击的时间（秒）
		KSongStatsManager.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
		// 消除popup对话框
		activity.saveSuccessPopup.dismiss();
		activity.clearSaveSuccessPopup();

		// 重新演唱这首歌曲
		activity.clearSaveSuccessView();
		// RepeatKSongClickListener runs the same stats steps and the same restartPlay(3), but from
		// the delete-success panel.
		activity.restartPlay(3);
		return;
	}
}
