/*
 * Dialog result callback for PlayActivity: result 1 opens MorePkSongActivity and finishes the
 * current activity, and any other result leaves it untouched.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;

import com.app.hero.ui.dialog.ResultListener;

final class MorePkSongNavigator implements ResultListener
{
	private PlayActivity activity;

	MorePkSongNavigator(PlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onResult(int result)
	{
		switch (result)
		{
			case 1:
				activity.startActivity(new Intent(activity, MorePkSongActivity.class));
				activity.finish();
				break;
		}
	}
}
