/*
 * Redraws the record list on any message it receives. It skips the refresh while no adapter has
 * been created yet.
 */
package com.app.hero.ui.lenovo;

import android.os.Handler;
import android.os.Message;

final class RecordListRefreshHandler extends Handler {

    private MyRecordSongActivity activity;

	RecordListRefreshHandler(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.recordAdapter != null) {
            activity.recordAdapter.notifyDataSetChanged();
        }
    }
}
