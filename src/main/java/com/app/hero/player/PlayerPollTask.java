/*
 * Runs one tick of KaraokePlayer's display loop while scrolling is set, then posts the player's
 * scrollTask to run again. In record mode it first tries to sync the recorder after the first
 * second of media, and it flushes the recorder once the helper reports stopped. It raises the
 * lyrics-started and lyrics-ended callbacks when the time passes the first and last entries of
 * pitchTimes. It then updates progress, draws a frame and, while playing, sends message 0 to
 * timerHandler.
 */
package com.app.hero.player;

final class PlayerPollTask implements Runnable {

    private KaraokePlayer player;

    PlayerPollTask(KaraokePlayer player) {
        this.player = player;
    }

    public final void run() {
        try {
            if (player.scrolling) {
                player.lastPaintTime = System.currentTimeMillis();
                int currentPos = player.mediaPlayer.getCurrentPosition();
                // Sync is attempted once past 1000 ms. A false result is stored in recorderSynced,
                // so it is retried next tick.
                if (player.recordMode && !player.recorderSynced && currentPos > 1000) {
                    player.recorderSynced = player.ktvHelper.writeIfReady(currentPos);
                }
                if (player.recordMode && player.ktvHelper != null && player.ktvHelper.isStopped()) {
                    player.ktvHelper.flushTo(currentPos);
                }
                int currentTime = 0;
                // Wall clock since startTime, with no seek offset added.
                if (player.timeInvalid) {
                    currentTime = (int) (System.currentTimeMillis() - player.startTime);
                } else {
                    currentTime = player.mediaPlayer.getCurrentPosition();
                }
                // Each callback is skipped once its lyricsStarted or lyricsEnded flag is set.
                if (player.pitchTimes != null && !player.lyricsStarted && currentTime >= player.pitchTimes[0]) {
                    KaraokePlayer.markLyricsStarted(player);
                    player.playbackListener.onLyricsStarted();
                }
                if (player.pitchTimes != null && !player.lyricsEnded && currentTime >= player.pitchTimes[player.pitchTimes.length - 1]) {
                    KaraokePlayer.markLyricsEnded(player);
                    player.playbackListener.onLyricsEnded();
                }
                player.view.updateProgress(currentTime);
                player.view.drawFrame();
                // While scrolling without playing, frames are still drawn but no time message is
                // sent.
                if (player.playing) {
                    player.timerHandler.sendEmptyMessage(0);
                }
                player.paintCost = (System.currentTimeMillis() - player.lastPaintTime);
                if (player.scrolling) {
                    // The next tick waits interval minus this tick's cost, or runs at once when
                    // the cost is 0 or at least interval.
                    if (player.paintCost > 0 && player.interval - player.paintCost > 0) {
                        player.handler.postDelayed(player.scrollTask, player.interval - player.paintCost);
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
