/*
 * Does MainActivity's startup work off the UI thread and reports through its handler. If
 * checkUsable fails it sends 4. Otherwise it loads the contest and download flags from
 * preferences, refreshes them from a server reply, and sets them on AppHelper. With an SD card it
 * records screen metrics, creates folders, loads songs, reads the encrypted base URLs, loads
 * downloads and records, and sends 1. Without one it sends 0.
 */
package com.app.hero.ui.lenovo;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.PacketCipher;
import com.app.file.Preferences;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.pay.NetworkManager;

final class StartupThread extends Thread
{
  private MainActivity activity;

  StartupThread(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (!MainActivity.checkUsable())
    {
      this.activity.handler.sendEmptyMessage(4);
    }
    else
    {
      // Both default to 1, so with no stored value and no server answer the contest stays open and
      // downloads stay enabled.
      int state = Preferences.getInt(Preferences.pkSongOverKey, 1);
      int download = Preferences.getInt(Preferences.pkSongOverAltKey, 1);

      try
      {
        // Any network or parse failure is caught below, and the values read from preferences stay
        // in force.
        String msgRes = new NetworkManager().sendGet("http://www.musicapp.example/Interface/PitchTracking/Lenovo/GetInfo");
        if (msgRes != null)
        {
          // The reply is split on a literal pipe, since the regex escapes it; for example "0|1"
          // gives state 0 and download 1. Fields past the second are ignored.
          String[] msgValues = msgRes.split("\\|");
          if ((msgValues != null) && (msgValues.length >= 2))
          {
            state = Integer.parseInt(msgValues[0]);
            // If the first field parses but this one does not, state keeps the new value for this
            // run while neither preference is saved.
            download = Integer.parseInt(msgValues[1]);
            Preferences.setInt(Preferences.pkSongOverKey, state);
            Preferences.setInt(Preferences.pkSongOverAltKey, download);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // A state of 0 ends the contest, and a download value of 1 enables downloading and ads.
      AppHelper.isContestOver = state == 0;
      AppHelper.isDownloadEnabled = download == 1;

      if (FileUtils.isSdCardMounted())
      {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        TypedValue value = new TypedValue();
        // Reading the resource's value fills value.density with the density of the resolved
        // drawable, which is stored below; no stream is opened.
        activity.getResources().getValue(R.drawable.ball, value, true);
        // Width and height are set before initScreen; density is assigned after it.
        ScreenAdapter.screenWidth = dm.widthPixels;
        ScreenAdapter.screenHeight = dm.heightPixels;
        ScreenAdapter.initScreen();
        ScreenAdapter.density = value.density;

        for (int i = 0; i < AppHelper.FOLDER_NAMES.length; i++) {
          FileUtils.createFolder(AppHelper.FOLDER_NAMES[i]);
        }
        SongListManager.getInstance().getSongList();

        // Encrypted list of six base URLs separated by '&'
        String strHeroOK = null;
        try
        {
          // Any read or decrypt failure leaves strHeroOK null, so the base URLs keep their
          // previous values.
          byte[] fileBuf = FileUtils.readInternalFile("hero_ok_dt");
          strHeroOK = new String(PacketCipher.getInstance().decrypt(fileBuf), "UTF-8");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        if (strHeroOK != null)
        {
          if (strHeroOK.length() > 0)
          {
            String[] urlList = strHeroOK.split("&");
            // Exactly six parts are needed. String.split drops trailing empty parts, so
            // "a&b&c&d&e&" gives five and nothing is changed.
            if (urlList.length == 6)
            {
              AppHelper.BGMUSIC_URL_BASE = urlList[0];
              AppHelper.LEAD_URL_BASE = urlList[1];
              AppHelper.ICON_URL_BASE = urlList[2];
              AppHelper.CF_URL_BASE = urlList[3];
              AppHelper.KR_URL_BASE = urlList[4];
              AppHelper.LYRIC_URL_BASE = urlList[5];
            }
          }
        }

        MainActivity.recordStartup();
        DownloadManager.getInstence().getAllDownloadTask();
        RecordManager.getInstance().getRecordListByTime();
        // Message 1 is sent last, after downloads and records have been loaded.
        this.activity.handler.sendEmptyMessage(1);
      }
      else
      {
        // Without an SD card nothing else is loaded.
        this.activity.handler.sendEmptyMessage(0);
      }
    }
  }
}
