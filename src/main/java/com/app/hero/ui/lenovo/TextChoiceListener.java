/*
 * Maps a choice in the author list to a save. The last entry opens the author popup through
 * message 7, the second-to-last saves with an empty author, and any other entry saves under that
 * name.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.ItemSelectListener;

final class TextChoiceListener implements ItemSelectListener {

	private PlayActivity activity;

	TextChoiceListener(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemChosen(int position) {
		if (position == activity.authorNames.length - 1) {
			activity.handler.sendEmptyMessage(7);
			return;
		}
		if (position == activity.authorNames.length - 2) {
			PlayActivity.saveWithAuthor(activity, "");
			return;
		}
		PlayActivity.saveWithAuthor(activity, activity.authorNames[position]);
	}
}
