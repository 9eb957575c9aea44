package com.app.hero.ui.lenovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reacts to headset plug broadcasts by updating the headset flags and, in mode 3 after the first
 * broadcast, restarting play.
 */
final class HeadsetPlugReceiver extends BroadcastReceiver {

    private PlayActivity activity;

	HeadsetPlugReceiver(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Headset changes are ignored while a popup is open or playback has completed
        if (activity.playMode == 4
            || activity.playOverPopup != null && activity.playOverPopup.isShowing()
            || activity.saveDialogPopup != null && activity.saveDialogPopup.isShowing()
            || activity.authorPopup != null && activity.authorPopup.isShowing()
            || activity.mp3Player != null && activity.mp3Player.isResultShown()) {
            return;
        }
        // Flags are cleared before the action check, so any other action leaves them false and
        // still ends the first broadcast.
        activity.needsMix = activity.headsetPlugged = false;
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            Bundle hsBundle = intent.getExtras();
            int state = hsBundle.getInt("state");
            // State 0 means unplugged; any other value counts as plugged. headsetState mirrors the
            // flag as 0 or 1.
            if (state == 0) {
                activity.needsMix = activity.headsetPlugged = false;
                activity.headsetState = 0;
            } else {
                activity.needsMix = activity.headsetPlugged = true;
                activity.headsetState = 1;
            }
            String headsetName = hsBundle.getString("name");
            int microphone = hsBundle.getInt("microphone");
            System.out.println("_____________state=" + state + " name=" + headsetName + " microphone=" + microphone);
            // While mixing or a save/delete popup shows, the flags stay updated but no restart
            // follows and the first broadcast is not ended.
            if (!activity.isMixing && (activity.saveSuccessPopup == null || !activity.saveSuccessPopup.isShowing())
                    && (activity.deleteSuccessPopup == null || !activity.deleteSuccessPopup.isShowing())
                    && (activity.deleteDialogPopup == null || !activity.deleteDialogPopup.isShowing())) {
                if (!activity.firstHeadsetBroadcast && activity.playMode == 3) {
                    // mp3Player has no null check in this mode 3 path.
                    if (activity.mp3Player.isPlaying()) {
                        activity.mp3Player.stop();
                    }
                    activity.restartPlay(activity.playMode);
                }
            } else {
                return;
            }
        }
        PlayActivity.clearFirstHeadsetBroadcast(activity);
    }
}
