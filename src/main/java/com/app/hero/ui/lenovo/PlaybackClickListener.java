/*
 * Playback button of the save-success panel: after the shared 500 ms click guard, it refuses while
 * the recording uploads; otherwise it records playback stats, closes the panel and calls
 * restartPlay(4).
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.file.AppHelper;
import com.app.hero.stats.PlayStatsManager;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.model.manager.RecordManager;

final class PlaybackClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	PlaybackClickListener(PlayActivity activity)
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

		// Only state 1 blocks; every other state falls through to default and starts playback.
		switch (RecordManager.getInstance().getCurrRecordState(activity.recordName))
		{
			// 录音正在上传
			case 1:
				AppHelper.showToast(activity, "正在上传录音，请稍候播放");
				break;
			// The start time is stored twice: in milliseconds cast to int for GeneralDataManager,
			// and in seconds for PlayStatsManager.
			default:

				// 缓存回放录音按钮点击的时间
				GeneralDataManager.getInstance().updateCurrRecordPalyTime((int) System.currentTimeMillis());

				// 更新回放录音点击次数
				ButtonClickCountManager.getInstance().updatePlaybackRecordClick();

				// 缓存回放录音按钮点击的时间（秒）
				PlayStatsManager.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
				// 消除popup对话框
				activity.saveSuccessPopup.dismiss();

				// 重新播放这首歌曲
				activity.restartPlay(4);
				break;
		}
	}
}
