/*
 * Deletes the activity's current record, redraws the record list and logs the deletion. The
 * activity is reached through the listener's actionListener. The same current record gives the
 * name used for deletion and the song id, song name, author and score copied into
 * DeleteStatsManager.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.LogActionManager;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.stats.DeleteStatsManager;

final class DeleteRecordTask
  implements Runnable
{
  private RecordDeleteListener listener;

  DeleteRecordTask(RecordDeleteListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    // Deletes by record name and refreshes the list; message 1 is sent once no records remain.
    RecordManager.getInstance().delete(this.listener.actionListener.activity.currentRecord.getRecordName());
    this.listener.actionListener.activity.recordAdapter.notifyDataSetChanged();
    // A null list counts as empty, the same as a size of 0.
    if ((this.listener.actionListener.activity.recordList == null) || (this.listener.actionListener.activity.recordList.size() <= 0))
      this.listener.actionListener.activity.recordHandler.sendEmptyMessage(1);
    // The delete click is counted whether or not records remain.
    ButtonClickCountManager.getInstance().updateDeleteRecordClick();
    // All four stats fields are set before getLogData is read on the last line, so the log action
    // is built after they hold this record's values.
    DeleteStatsManager.getInstance().setSongId(this.listener.actionListener.activity.currentRecord.getSongId());
    DeleteStatsManager.getInstance().setSongName(this.listener.actionListener.activity.currentRecord.getSongName());
    DeleteStatsManager.getInstance().setSinger(this.listener.actionListener.activity.currentRecord.getAuthor());
    DeleteStatsManager.getInstance().setScore(this.listener.actionListener.activity.currentRecord.getScore());
    LogActionManager.getInstance().createDeleteRecordLogAction(DeleteStatsManager.getInstance().getLogData());
  }
}
