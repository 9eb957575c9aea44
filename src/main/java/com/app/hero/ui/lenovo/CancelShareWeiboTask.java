package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.RecordManager;

/**
 * Cancels sharing of the current record by its name and state; does nothing when there is no
 * current record.
 */
final class CancelShareWeiboTask
  implements Runnable
{
  private CancelShareMenuListener listener;

  CancelShareWeiboTask(CancelShareMenuListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    if (this.listener.activity.currentRecord != null)
      RecordManager.getInstance().cancelShareWeibo(this.listener.activity.currentRecord.getRecordName(), this.listener.activity.currentRecord.getShareType());
  }
}
