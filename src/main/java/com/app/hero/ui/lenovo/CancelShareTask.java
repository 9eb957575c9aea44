/*
 * Cancels sharing of the activity's current record by passing its record name and share type to
 * RecordManager, reading the record only when the task runs.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.RecordManager;

final class CancelShareTask
  implements Runnable
{
  private ShareRecordListener listener;

  CancelShareTask(ShareRecordListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    RecordManager.getInstance().cancelShareWeibo(this.listener.activity.currentRecord.getRecordName(), this.listener.activity.currentRecord.getShareType());
  }
}
