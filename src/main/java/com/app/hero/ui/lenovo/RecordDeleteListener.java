/*
 * Handles the answer from the delete-confirm dialog for the activity's current record. Result 1
 * either shows a toast, when that record is the one uploading, or posts a DeleteRecordTask to the
 * activity's recordHandler.
 */
package com.app.hero.ui.lenovo;

import com.app.file.AppHelper;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.ui.dialog.ResultListener;

final class RecordDeleteListener implements ResultListener{
	final RecordActionListener actionListener;
	RecordDeleteListener(RecordActionListener actionListener){
		this.actionListener=actionListener;
				
	}
	@Override
	public final void onResult(int result) {
		// Results other than 1 fall through and do nothing.
		switch(result){
			case 1:
				// Deletion is refused while this record, matched by record name, is uploading.
				if(actionListener.activity.currentRecord.getRecordName().equals(RecordManager.getInstance().getCurrentUploadRecordName())){
					AppHelper.showToast(actionListener.activity, "正在上传录音，请稍候删除");
					return;
				}
				actionListener.activity.recordHandler.post(new DeleteRecordTask(this));
			break;
		}
	}
}
