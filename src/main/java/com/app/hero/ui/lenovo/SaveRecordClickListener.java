/*
 * Handles the save button in the end-of-play popup. After a 500 ms debounce it counts the click,
 * fills the karaoke stats singleton with song, headset state and score, and logs it. It then
 * dismisses the popup and opens the author chooser. These are the same stats fields
 * KSongClickListener logs, but no start time is set here.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

import com.app.hero.stats.KSongStatsManager;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.LogActionManager;

final class SaveRecordClickListener implements View.OnClickListener {

    private PlayActivity activity;

	SaveRecordClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ignore repeated clicks within 500 ms
        if (System.currentTimeMillis() - activity.eventTime < 500L) {
            return;
        }
        activity.eventTime = System.currentTimeMillis();
        ButtonClickCountManager.getInstance().updateSaveRecordClick();
        KSongStatsManager.getInstance().setSongId(activity.song.getSongId());
        KSongStatsManager.getInstance().setSongName(activity.song.getSongName());
        KSongStatsManager.getInstance().setHeadsetState(activity.headsetState);
        KSongStatsManager.getInstance().setSinger(activity.song.getSinger());
        KSongStatsManager.getInstance().setScore(activity.currentScore);
        KSongStatsManager.getInstance().setCount(1);
        LogActionManager.getInstance().createKSongCountLogAction(KSongStatsManager.getInstance().getLogData());
        activity.playOverPopup.dismiss();
        // Saving continues from the author list, where TextChoiceListener turns the chosen entry
        // into saveWithAuthor or the author popup.
        PlayActivity.showAuthorChooser(activity);
    }
}
