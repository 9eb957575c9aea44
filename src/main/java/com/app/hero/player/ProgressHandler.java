package com.app.hero.player;

import android.os.Handler;
import android.os.Message;

/**
 * Handles message 0 from PlayerPollTask. It pushes the current time to the listener and title and,
 * when not recording and the lyrics have started, updates the grade, score and pitch. Exceptions
 * are dropped silently.
 */
final class ProgressHandler extends Handler {

    private KaraokePlayer player;

    ProgressHandler(KaraokePlayer player) {
        this.player = player;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                try {
                    int currentTime = 0;
                    if (player.timeInvalid) {
                        currentTime = (int) (System.currentTimeMillis() - player.startTime);
                    } else {
                        currentTime = player.mediaPlayer.getCurrentPosition();
                    }
                    player.playbackListener.onTimeUpdate(currentTime);
                    player.view.setCurrentTime(currentTime / 1000);
                    if (!player.recordMode && player.lyricsStarted) {
                        player.view.setGradeLevel(100);
                        player.updateScore(currentTime);
                        player.view.setPitchOffset(KaraokePlayer.toneAt(player, currentTime));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
