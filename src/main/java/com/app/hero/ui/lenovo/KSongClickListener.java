/*
 * Handles the sing-again button on the play screen. After a 500 ms debounce and a storage check,
 * it dismisses the end-of-play popup and restarts play in mode 3. It then records click counters
 * and a karaoke stats log entry built from the current song, headset state and score. The stats
 * singleton is filled field by field before getLogData is read, so the setters must run before the
 * log call. The start time is set only after the entry is logged, so it belongs to the next entry,
 * not this one.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.file.FileUtils;
import com.app.hero.stats.KSongStatsManager;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.log.LogActionManager;

final class KSongClickListener implements View.OnClickListener {

    private PlayActivity activity;

	KSongClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ignore repeated clicks within 500 ms
        if (System.currentTimeMillis() - activity.eventTime < 500L) {
            return;
        }
        activity.eventTime = System.currentTimeMillis();
        // Without enough storage the click is still used up: eventTime is already updated, so
        // another click within 500 ms is ignored as well.
        if (!FileUtils.hasEnoughStorage()) {
            return;
        }
        if (activity.playOverPopup != null) {
            activity.playOverPopup.dismiss();
            PlayActivity.clearPlayOverPopup(activity);
            PlayActivity.clearPlayOverView(activity);
        }
        activity.restartPlay(3);
        GeneralDataManager.getInstance().updateCurrKsongTime((int) System.currentTimeMillis());
        ButtonClickCountManager.getInstance().updateAnewKSongClick();
        KSongStatsManager.getInstance().setSongId(activity.song.getSongId());
        KSongStatsManager.getInstance().setSongName(activity.song.getSongName());
        // HeadsetPlugReceiver sets headsetState to 1 when plugged and 0 when unplugged.
        KSongStatsManager.getInstance().setHeadsetState(activity.headsetState);
        KSongStatsManager.getInstance().setSinger(activity.song.getSinger());
        KSongStatsManager.getInstance().setScore(activity.currentScore);
        KSongStatsManager.getInstance().setCount(1);
        LogActionManager.getInstance().createKSongCountLogAction(KSongStatsManager.getInstance().getLogData());
        // Epoch seconds: the clock is divided by 1000 before it is narrowed to int.
        KSongStatsManager.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
    }
}
