/*
 * Runs the exit cleanup off the UI thread. It pauses and saves the running download, saves usage
 * logs, removes the file of a record still uploading, then dismisses the loading dialog. Message 5
 * goes to the owner's handler last, after every cleanup step.
 */
package com.app.hero.ui.lenovo;

import com.app.file.FileUtils;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.ui.dialog.LoadingDialog;

import java.io.File;

final class ExitAppThread extends Thread
{
  private ExitMenuListener listener;
  private final LoadingDialog dialog;

  ExitAppThread(ExitMenuListener listener, LoadingDialog dialog)
  {
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public final void run()
  {
    DownloadManager.getInstence().pauseAndSaveCurrDowningTask();
    MainMenuController.saveUsageLogs();

    if (RecordManager.getInstance().isUPLoading())
    {
      // Example: an upload named "abc" gives the storage path followed by
      // "heroOK_lenovo/record/abc_mp3".
      File file = new File(FileUtils.getStoragePath() + "heroOK_lenovo" + "/" + "record" + "/" + RecordManager.getInstance().getCurrentUploadRecordName() + "_" + "mp3");

      if (file.exists())
        file.delete();
    }
    // A null dialog or one no longer showing is skipped.
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    this.listener.owner.handler.sendEmptyMessage(5);
  }
}
