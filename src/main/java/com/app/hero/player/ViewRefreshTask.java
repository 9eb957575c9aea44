/*
 * Draws a KaraokePlayer frame and, until the view's surface is ready, posts the player's pollTask
 * again after 50 ms.
 */
package com.app.hero.player;

final class ViewRefreshTask implements Runnable {

    private KaraokePlayer player;

    ViewRefreshTask(KaraokePlayer player) {
        this.player = player;
    }

    public final void run() {
        player.view.drawFrame();
        if (!player.view.isSurfaceReady()) {
            player.handler.postDelayed(player.pollTask, 50);
        }
    }
}
