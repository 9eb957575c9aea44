/*
 * Callback that KaraokePlayer passes to the view's pitch listener slot.
 */
package com.app.hero.player;

public interface RefreshListener {
  void onRefresh();
}
