/*
 * Applies record-list results on the UI thread. Message 0 hides the empty view and installs a new
 * adapter over recordList, message 1 shows the empty view, and message 2 passes the refreshed list
 * to the existing adapter. Messages 0 and 1 both hide the progress bar.
 */
package com.app.hero.ui.lenovo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.app.hero.ui.adapters.RecordListAdapter;

final class RecordAdapterHandler extends Handler {

    private MyRecordSongActivity activity;

	RecordAdapterHandler(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.noSongView.setVisibility(View.INVISIBLE);
                activity.recordAdapter = new RecordListAdapter(activity, activity.recordList, activity.getListView(), activity);
                activity.setListAdapter(activity.recordAdapter);
                activity.progressBar.setVisibility(View.INVISIBLE);
                break;
            case 1:
                activity.noSongView.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Message 2 expects message 0 to have created recordAdapter already.
                activity.recordAdapter.setRecords(activity.recordList);
                activity.recordAdapter.notifyDataSetChanged();
                break;
        }
    }
}
