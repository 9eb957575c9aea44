/*
 * Acts on startup results for MainActivity. Message 0 (no SD card) and message 4 (sent when
 * checkUsable fails) show a toast and finish. Message 1 binds the menu controller, starts ad
 * loading if downloads are enabled, clears the activity stack and opens PkSongActivity. Message 5
 * saves the start log.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.hero.context.ActivityStack;
import com.app.hero.model.ad.AdLayoutManager;
import com.app.hero.service.AdManager;

final class MainActivityHandler extends Handler
{
  private MainActivity activity;

  MainActivityHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0:
      AppHelper.showToast(this.activity, "请插入SD卡");
      this.activity.finish();
      break;
    case 1:
      // The first getInstance call builds the controller, whose constructor starts the update-info
      // fetch thread.
      this.activity.controller = MainMenuController.getInstance();
      this.activity.controller.bindActivity(this.activity);

      if (AppHelper.isDownloadEnabled)
      {
        // Ads are set up only when StartupThread has enabled downloads.
        AdLayoutManager.loadLastAdType();
        AdManager.getInstance().scheduleRequest();
      }
      ActivityStack.getInstance();
      ActivityStack.finishAll();
      // The activity stack is cleared before PkSongActivity starts, and this activity finishes
      // after it.
      Intent intent = new Intent(this.activity, PkSongActivity.class);
      this.activity.startActivity(intent);
      this.activity.finish();
      break;
    case 4:
      AppHelper.showToast(this.activity, "服务器已失效，无法启动程序！");
      this.activity.finish();
      break;
    case 5:
      MainActivity.saveStartLog();
    }
  }
}
