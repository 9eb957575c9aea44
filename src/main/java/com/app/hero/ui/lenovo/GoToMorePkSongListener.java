/*
 * On result 1 of a dialog, opens the more-PK-songs screen. Finishing the activity after starting
 * the new one takes it off the back stack, so Back does not return to it.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;

import com.app.hero.ui.dialog.ResultListener;

final class GoToMorePkSongListener implements ResultListener {

    private MyRecordSongActivity activity;

	GoToMorePkSongListener(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int resultCode) {
        switch (resultCode) {
            case 1:
                Intent intent = new Intent(activity, MorePkSongActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
