/*
 * Saves the share settings of the current logged-in record and may start its weibo share. Nothing
 * happens once shareConfirmed is set or when there is no such record. The stored state is 0 when
 * no upload is running, and the share then starts at once. It is 2 while an upload is in progress,
 * and no share is started here.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.TrackInfo;
import com.app.hero.model.manager.RecordManager;

final class UpdateShareStateThread extends Thread
{
  private ShareWeiboActivity activity;
  private final String shareText;

  UpdateShareStateThread(ShareWeiboActivity activity, String shareText)
  {
    this.activity = activity;
    this.shareText = shareText;
  }

  @Override
  public final void run()
  {
    if (!this.activity.shareConfirmed)
    {
      TrackInfo sinfo = RecordManager.getInstance().getCurrentLogInRecord();

      if (sinfo != null)
      {
        // Each checkbox becomes a flag of 1 when checked and 0 otherwise, stored with the share
        // state.
        int ksong = this.activity.ksongCheckBox.isChecked() ? 1 : 0;
        int lenovo = this.activity.lenovoCheckBox.isChecked() ? 1 : 0;

        if (!RecordManager.getInstance().isUPLoading())
        {
          // Passes the song id, record name, credentials, user id, platform, state 0, text, both
          // flags and city.
          RecordManager.getInstance().updateDBAndListShareStateByRecordName(sinfo.getSongId(), sinfo.getRecordName(), this.activity.credentialKey, this.activity.credentialSecret, this.activity.userId, ShareWeiboActivity.platform, 0, this.shareText, ksong, lenovo, this.activity.city);

          RecordManager.getInstance().startShareWeiboOfReordName(RecordManager.getInstance().getCurrentLogInRecord().getRecordName());
        }
        else
        {
          // Same arguments as above but with state 2; the share is not started here.
          RecordManager.getInstance().updateDBAndListShareStateByRecordName(sinfo.getSongId(), sinfo.getRecordName(), this.activity.credentialKey, this.activity.credentialSecret, this.activity.userId, ShareWeiboActivity.platform, 2, this.shareText, ksong, lenovo, this.activity.city);
        }

        // Reached only when a record exists; with no record, this method does not dismiss the
        // progress indicator.
        ShareWeiboActivity.dismissProgress(this.activity);
      }

    }

  }
}
