/*
 * Handles the share menu for the selected record. Item 0 starts a Weibo share of currentRecord,
 * asking first if another upload is running and refusing once the contest is over. Item 1 posts a
 * CancelShareTask to the record handler.
 */
package com.app.hero.ui.lenovo;

import com.app.file.AppHelper;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.ui.dialog.ItemSelectListener;

final class ShareRecordListener implements ItemSelectListener {

    final MyRecordSongActivity activity;

	ShareRecordListener(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChosen(int resultCode) {
        switch (resultCode) {
            case 0:
                if (AppHelper.isContestOver) {
                    activity.showContestEndedDialog();
                    return;
            	} else if (RecordManager.getInstance().isUPLoading()) {
            		// ShareRecordClickListener acts on the confirmation; the message warns that
            		// the share in progress will be cancelled.
            		ConfirmDialog dialog = new ConfirmDialog(activity, new ShareRecordClickListener(this));
            		dialog.setMessage("正在分享的歌曲将会被取消,确认开始分享吗?");
            		dialog.show();
            	} else {
	                // With no current record, item 0 does nothing.
	                if (activity.currentRecord != null) {
	                    RecordManager.getInstance().startShareWeiboOfReordName(activity.currentRecord.getRecordName());
	                    return;
	                }
            	}
                return;
            case 1:
                if (activity.currentRecord != null) {
                    activity.recordHandler.post(new CancelShareTask(this));
                }
                return;
        }
    }
}
