/*
 * Handles the result of a dialog on the more-PK-songs screen. Result 1 counts a button click and
 * opens the APK download link; other results do nothing.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.net.Uri;

import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.ui.dialog.ResultListener;

final class DownloadApkListener implements ResultListener {

    private MorePkSongActivity activity;

	DownloadApkListener(MorePkSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int resultCode) {
        switch (resultCode) {
            case 1:
                ButtonClickCountManager.getInstance().updateAnewKSongClick();
                // A VIEW intent with an http URI lets the system choose which installed app opens
                // the link.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://apps.example/tmp/ksong.apk"));
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
