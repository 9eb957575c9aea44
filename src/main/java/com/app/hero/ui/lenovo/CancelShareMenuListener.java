/*
 * Handles a choice from a menu on the my-records screen. Item 0 posts a CancelShareWeiboTask to
 * the activity's record handler, and any other item does nothing.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.ItemSelectListener;

final class CancelShareMenuListener implements ItemSelectListener {

    final MyRecordSongActivity activity;

	CancelShareMenuListener(MyRecordSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChosen(int resultCode) {
        switch (resultCode) {
            case 0:
                activity.recordHandler.post(new CancelShareWeiboTask(this));
                break;
        }
    }
}
