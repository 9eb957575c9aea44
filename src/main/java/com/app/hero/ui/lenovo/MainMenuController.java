/*
 * Singleton behind the options menu, the exit dialog and the update check. Its constructor creates
 * an UpdateHandler and starts FetchUpdateInfoThread, so the first getInstance call begins the
 * update fetch. bindActivity must run before inflateMenu, showExitDialog, showUpdateDialog's
 * dialogs or menu clicks, since they use the bound activity. installApk and showUpdateDialog both
 * require the downloaded APK to pass the same signature check.
 */
package com.app.hero.ui.lenovo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.app.file.FileUtils;
import com.app.file.Preferences;
import com.app.hero.context.MyApplication;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.log.LogActionManager;
import com.app.hero.log.SystemInfo;
import com.app.hero.model.DownloadTask;
import com.app.hero.ui.dialog.ConfirmDialog;

import java.io.File;
import java.util.Arrays;

public final class MainMenuController
  implements MenuItem.OnMenuItemClickListener
{
  /**
   * Created by the first getInstance call and kept for the rest of the process.
   */
  private static MainMenuController instance = null;
  private final int msgConnectFailed;
  private final int msgCheckResult;
  private final int msgUpdateInfo;
  private final int msgAskUpdate;
  private final int msgForceUpdate;
  private final int msgExit;
  /**
   * Set once an update message has been sent and never reset, so one controller asks about an
   * update at most once.
   */
  private boolean updateDialogShown;
  Activity activity;
  DownloadTask downloadTask;
  Handler handler;

  /**
   * The six UpdateHandler message codes are fixed at 0 to 5.
   */
  private MainMenuController()
  {
    this.msgConnectFailed = 0;

    this.msgCheckResult = 1;

    this.msgUpdateInfo = 2;

    this.msgAskUpdate = 3;

    this.msgForceUpdate = 4;

    this.msgExit = 5;

    this.updateDialogShown = false;
    this.activity = null;

    this.downloadTask = null;

    // The handler exists before the fetch thread starts, so that thread, which receives this
    // controller, always finds a handler to post to.
    this.handler = new UpdateHandler(this);

    // The fetch begins even before any activity is bound.
    new FetchUpdateInfoThread(this).start();
  }

  /**
   * Builds the controller on the first call; later calls return that same instance.
   */
  public static MainMenuController getInstance()
  {
    if (instance == null)
      instance = new MainMenuController();
    return instance;
  }

  /**
   * Each bind replaces the activity. Volume keys then change media volume.
   */
  public final void bindActivity(Activity activity)
  {
    this.activity = activity;
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  public final void inflateMenu(Menu menu)
  {
    // Needs a bound activity for its inflater; the three items all route their clicks to
    // onMenuItemClick.
    this.activity.getMenuInflater().inflate(R.menu.main_options_menu, menu);

    menu.findItem(R.id.icon4).setOnMenuItemClickListener(this);

    menu.findItem(R.id.icon5).setOnMenuItemClickListener(this);

    menu.findItem(R.id.icon6).setOnMenuItemClickListener(this);
  }

  public static void installApk()
  {
    // Same file that showUpdateDialog checks: the storage path followed by
    // "heroOK_lenovo/heroOK.apk".
    File apkFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo" + "/" + "heroOK.apk");
    // If the check fails, including when the file is missing, nothing is installed and no error is
    // shown.
    if (!isSignedLikeInstalledApp(apkFile))
      return;
    Intent installIntent = new Intent();
    // Required when starting an activity from the application context.
    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // ACTION_VIEW with the package-archive MIME type hands the file to the system package
    // installer.
    installIntent.setAction("android.intent.action.VIEW");
    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
    MyApplication.getInstance().startActivity(installIntent);
  }

  /**
   * Returns true only when the archive parses, names this app's package, has at least one
   * signature, and its signature array equals the installed one element by element in order. Any
   * exception, such as the package not being found, gives false.
   */
  private static boolean isSignedLikeInstalledApp(File apkFile)
  {
    try
    {
      PackageManager pm = MyApplication.getInstance().getPackageManager();
      String packageName = MyApplication.getInstance().getPackageName();
      PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      if ((archive == null) || (!packageName.equals(archive.packageName)) || (archive.signatures == null) || (archive.signatures.length == 0))
        return false;
      PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      return (installed.signatures != null) && Arrays.equals(archive.signatures, installed.signatures);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  static void saveUsageLogs()
  {
    // The stored start value is subtracted from the current time cast to int and divided by 1000;
    // for example 5000 and 65000 give 60 seconds.
    GeneralDataManager.getInstance().updateCurrUseTime(((int) System.currentTimeMillis() - GeneralDataManager.getInstance().getCurrUseTime()) / 1000);
    GeneralDataManager.getInstance().putData();
    LogActionManager.getInstance().createGeneralDataCountLogAction(GeneralDataManager.getInstance().getLogStr());
    LogActionManager.getInstance().createButtonClickCountLogAction(ButtonClickCountManager.getInstance().getLogStr());
    // Runs after both log actions are created, so both are included in this save.
    LogActionManager.getInstance().saveAllLogAction();
  }

  public final void showExitDialog()
  {
    ConfirmDialog dialog = new ConfirmDialog(this.activity, new ExitMenuListener(this));
    dialog.setTitle("退出软件");
    dialog.setMessage("您确定要退出软件吗？");
    dialog.show();
  }

  public final void showUpdateDialog()
  {
    File apkFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo" + "/" + "heroOK.apk");
    // Missing preferences read as 0; with apkVersion 0 the check currVersion < apkVersion fails,
    // so no update message is sent.
    int apkSize = Preferences.getInt(Preferences.apkSizeKey, 0);
    int apkVersion = Preferences.getInt(Preferences.apkVersionKey, 0);
    int currVersion = SystemInfo.getVersionCode();
    System.out.println("****************apkVersion:" + apkVersion + "," + "currVersion:" + currVersion + "," + "isShowUpdateDialogOver:" + this.updateDialogShown + "," + "apkFile.exists():" + apkFile.exists() + "," + "apkFile.length():" + apkFile.length() + "," + "apkSize:" + apkSize);

    // Example: installed version 5, stored version 6, file present with length equal to the stored
    // size, and a matching signature together send a message. exists() is tested before length().
    if ((!this.updateDialogShown) && (currVersion < apkVersion) && (apkFile.exists()) && (apkFile.length() == apkSize) && isSignedLikeInstalledApp(apkFile))
    {
      // Set before the message is sent, so a later call cannot send a second one.
      this.updateDialogShown = true;
      // An update mode of 1 sends msgForceUpdate (4); any other value sends msgAskUpdate (3).
      if (Preferences.getInt(Preferences.updateModeKey, 0) == 1)
        this.handler.sendEmptyMessage(this.msgForceUpdate);
      else
        this.handler.sendEmptyMessage(this.msgAskUpdate);
    }
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    // icon4 opens HelpActivity with type 1, icon5 opens it with type 2, and icon6 asks to exit.
    switch (item.getItemId())
    {
    case R.id.icon6:
      showExitDialog();
      break;
    case R.id.icon4:
      Bundle bundleHelp = new Bundle();
      bundleHelp.putInt("type", 1);
      Intent intentHelp = new Intent(this.activity, HelpActivity.class);
      intentHelp.putExtras(bundleHelp);
      this.activity.startActivity(intentHelp);
      break;
    case R.id.icon5:
      Bundle bundle = new Bundle();
      bundle.putInt("type", 2);
      Intent intent = new Intent(this.activity, HelpActivity.class);
      intent.putExtras(bundle);
      this.activity.startActivity(intent);
    }

    // Returning false leaves the click unconsumed, so the framework's own menu handling still
    // runs.
    return false;
  }
}
