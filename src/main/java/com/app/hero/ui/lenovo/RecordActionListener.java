/*
 * Handles the action menu for the selected record on the my-records screen. Item 0 plays the
 * record back in mode 2 unless it is the record being uploaded, and item 1 asks to confirm a
 * delete. Item 2 starts singing in mode 3 after a storage check, first showing the earphone tip
 * until the user turns it off. Cases 0 and 1 read activity.currentRecord without a null check, so
 * it must be set before the menu is shown.
 */
package com.app.hero.ui.lenovo;

import com.app.file.FileUtils;
import com.app.file.AppHelper;
import com.app.hero.stats.PlayStatsManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.prefs.PreferenceHelper;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.ui.dialog.ItemSelectListener;

final class RecordActionListener implements ItemSelectListener {

    final MyRecordSongActivity activity;

	RecordActionListener(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChosen(int resultCode) {
        switch (resultCode) {
            case 0:
                // A record whose name matches the upload in progress cannot be played. A toast
                // explains this and nothing else happens.
                if (activity.currentRecord.getRecordName().equals(
                	RecordManager.getInstance().getCurrentUploadRecordName())) {
                    AppHelper.showToast(activity, "正在上传录音，请稍候播放");
                    return;
                }
                // The first stamp is the millisecond clock narrowed to int; the second is epoch seconds.
                GeneralDataManager.getInstance().updateCurrRecordPalyTime((int)System.currentTimeMillis());
                PlayStatsManager.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
                activity.startPlay(2);
                return;
            case 1:
                String recordName = activity.currentRecord.getSongName();
                // The dialog title is the song name, not the record file name. The delete itself
                // is left to RecordDeleteListener, which is given this listener.
                ConfirmDialog dialog = new ConfirmDialog(activity, new RecordDeleteListener(this));
                dialog.setTitle(recordName);
                dialog.setMessage("确定要删除该录音吗？");
                dialog.show();
                return;
            case 2:
                if (!FileUtils.hasEnoughStorage()) {
                    return;
                }
                // Show the earphone tip until the user turns it off
                if (PreferenceHelper.getString(activity, "ear_key") == null) {
                    ConfirmDialog tipDialog = new ConfirmDialog(activity, new EarphoneTipListener(activity));
                    tipDialog.setTitle("小提示");
                    tipDialog.setMessage("戴上耳机演唱,更容易创造高分<small><font color='#b4b4b4'>(演唱过程中频繁插拔耳机会影响录音,建议不要这样操作)</font></small>");
                    tipDialog.setButtonTexts(null, "不再提示");
                    tipDialog.setCancelable(true);
                    tipDialog.show();
                    return;
                }
                activity.startPlay(3);
                // updateKSongStats is static, so it does not depend on this activity instance.
                MyRecordSongActivity.updateKSongStats();
                return;
        }
    }
}
