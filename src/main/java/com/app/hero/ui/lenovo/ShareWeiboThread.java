/*
 * Shares the screenshot at the storage path plus "heroOK_lenovo/screenshot.png" off the UI thread.
 * It passes sharePic the stored credentials, the text, the platform, and the two checkboxes as 1
 * or 0 flags.
 */
package com.app.hero.ui.lenovo;

import com.app.file.FileUtils;

final class ShareWeiboThread extends Thread
{
  private ShareWeiboActivity activity;
  private final String shareText;

  ShareWeiboThread(ShareWeiboActivity activity, String shareText)
  {
    this.activity = activity;
    this.shareText = shareText;
  }

  @Override
  public final void run()
  {
    int ksong = this.activity.ksongCheckBox.isChecked() ? 1 : 0;
    int lenovo = this.activity.lenovoCheckBox.isChecked() ? 1 : 0;

    this.activity.shareHelper.sharePic(this.activity.credentialKey, this.activity.credentialSecret, this.shareText, FileUtils.getStoragePath() + "heroOK_lenovo" + "/" + "screenshot.png", ShareWeiboActivity.platform, ksong, lenovo);
  }
}
