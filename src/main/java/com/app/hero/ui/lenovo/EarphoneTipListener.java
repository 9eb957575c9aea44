/*
 * Handles the earphone tip dialog shown before singing. Result 1 starts play in mode 3 and updates
 * karaoke stats; result 3 does the same after storing a flag.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.prefs.PreferenceHelper;
import com.app.hero.ui.dialog.ResultListener;

final class EarphoneTipListener implements ResultListener {

    private MyRecordSongActivity activity;

	EarphoneTipListener(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int resultCode) {
        switch (resultCode) {
            case 1:
                activity.startPlay(3);
                MyRecordSongActivity.updateKSongStats();
                break;
            // RecordActionListener shows this tip only while "ear_key" reads null, so storing any
            // value here stops it from appearing.
            case 3:
                // Remember that the earphone tip should not be shown again
                PreferenceHelper.putString(activity, "ear_key", "yes");
                activity.startPlay(3);
                MyRecordSongActivity.updateKSongStats();
                break;
            default:
                break;
        }
    }
}
