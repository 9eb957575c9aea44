package com.app.hero.player;

/**
 * One tick of KaraokePlayer's loop while scrolling. It reposts itself about every 10 ms, less the
 * tick's own cost.
 */
final class PlayerPollTask implements Runnable {

    private KaraokePlayer player;

    PlayerPollTask(KaraokePlayer player) {
        this.player = player;
    }

    public final void run() {
        try {
            if (player.scrolling) {
                player.pauseStart = System.currentTimeMillis();
                int currentPos = player.mediaPlayer.getCurrentPosition();
                // Sync is attempted once past 1000 ms. A false result is stored in utvDevice, so
                // it is retried next tick.
                if (player.recordMode && !player.utvDevice && currentPos > 1000) {
                    player.utvDevice = player.ktvHelper.writeIfReady(currentPos);
                }
                if (player.recordMode && player.ktvHelper != null && player.ktvHelper.isStopped()) {
                    player.ktvHelper.flushTo(currentPos);
                }
                int currentTime = 0;
                if (player.slowDevice) {
                    currentTime = (int) (System.currentTimeMillis() - player.startTime);
                } else {
                    currentTime = player.mediaPlayer.getCurrentPosition();
                }
                // pitchTimes must be non-empty: its first entry starts pitch tracking and its last
                // ends it.
                if (player.pitchTimes != null && !player.finished && currentTime >= player.pitchTimes[0]) {
                    KaraokePlayer.markFinished(player);
                    player.playbackListener.pause();
                }
                if (player.pitchTimes != null && !player.aborted && currentTime >= player.pitchTimes[player.pitchTimes.length - 1]) {
                    KaraokePlayer.markAborted(player);
                    player.playbackListener.stop();
                }
                player.view.updateProgress(currentTime);
                player.view.drawFrame();
                if (player.playing) {
                    player.timerHandler.sendEmptyMessage(0);
                }
                player.lastTime = (System.currentTimeMillis() - player.pauseStart);
                if (player.scrolling) {
                    // A 4 ms tick waits 6 ms. A cost of 0 or at least 10 reposts at once.
                    if (player.lastTime > 0 && 10L - player.lastTime > 0) {
                        player.handler.postDelayed(player.scrollTask, 10L - player.lastTime);
                    } else {
                        player.handler.post(player.scrollTask);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
