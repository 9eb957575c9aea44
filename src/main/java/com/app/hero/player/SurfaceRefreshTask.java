/*
 * Runnable that draws a single frame of the given view each time it runs.
 */
package com.app.hero.player;

final class SurfaceRefreshTask implements Runnable {

    private PlayUISurfaceView view;

    SurfaceRefreshTask(PlayUISurfaceView view) {
        this.view = view;
    }

    public final void run() {
        view.drawFrame();
    }
}
