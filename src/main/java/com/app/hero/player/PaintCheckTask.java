/*
 * Draws one frame and, until the view's surface reports ready, posts the player's pollTask again
 * after 50 ms.
 */
package com.app.hero.player;

final class PaintCheckTask implements Runnable {

    private SongPlayer player;

    PaintCheckTask(SongPlayer player) {
        this.player = player;
    }

    public final void run() {
        player.view.drawFrame();
        if (!player.view.isSurfaceReady()) {
            player.handler.postDelayed(player.pollTask, 50);
        }
    }
}
