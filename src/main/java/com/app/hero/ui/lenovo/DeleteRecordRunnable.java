/*
 * Deletes the current record from RecordManager by its record name. It then removes the same
 * object from recordList and refreshes the adapter so the row disappears.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.model.manager.RecordManager;

final class DeleteRecordRunnable implements Runnable {

	private MyRecordSongActivity activity;

	DeleteRecordRunnable(MyRecordSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RecordManager.getInstance().delete(activity.currentRecord.getRecordName());
		activity.recordList.remove(activity.currentRecord);
		activity.recordAdapter.notifyDataSetChanged();
	}
}
