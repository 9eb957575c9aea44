/*
 * Rebuilds the record list on a background thread. It then sends recordHandler message 0 when
 * records exist, or 1 when the list is null or empty, so the UI update runs on the handler's
 * thread.
 */
package com.app.hero.ui.lenovo;

final class LoadRecordsThread extends Thread {

    private MyRecordSongActivity activity;

	LoadRecordsThread(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshRecordList();
        if (activity.recordList != null && activity.recordList.size() > 0) {
            activity.recordHandler.sendEmptyMessage(0);
        } else {
            activity.recordHandler.sendEmptyMessage(1);
        }
    }
}
