/*
 * Handles the play-back-recording button in the end-of-play popup. After a 500 ms debounce it
 * stamps play time and click stats and dismisses the popup. It then mixes the recording when
 * needsMix is set, or restarts play in mode 4.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.hero.stats.PlayStatsManager;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;

final class PlaybackRecordClickListener implements View.OnClickListener {

    private PlayActivity activity;

	PlaybackRecordClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ignore repeated clicks within 500 ms
        if (System.currentTimeMillis() - activity.eventTime < 500L) {
            return;
        }
        activity.eventTime = System.currentTimeMillis();
        GeneralDataManager.getInstance().updateCurrRecordPalyTime((int) System.currentTimeMillis());
        ButtonClickCountManager.getInstance().updatePlaybackRecordClick();
        PlayStatsManager.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
        // The popup is dismissed without a null check, so this listener expects playOverPopup to
        // exist when clicked.
        activity.playOverPopup.dismiss();
        // With needsMix set, mixing replaces restartPlay(4) entirely.
        if (activity.needsMix) {
            PlayActivity.setRecordPlayMode(activity);
            activity.mixRecording();
            return;
        }
        activity.restartPlay(4);
    }
}
