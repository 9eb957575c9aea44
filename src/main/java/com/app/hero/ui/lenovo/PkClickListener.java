/*
 * Resets the return mode, then sends message 11 to the activity's handler. The click is debounced
 * through PlayActivity's eventTime.
 */
package com.app.hero.ui.lenovo;

import android.view.View;

final class PkClickListener implements View.OnClickListener
{
	private PlayActivity activity;

	PkClickListener(PlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{

		// 500ms 内的重复点击不处理
		if (System.currentTimeMillis() - activity.eventTime < 500L)
		{
			return;
		}
		else
		{
			// eventTime is shared with AuthorDoneClickListener, so an accepted click here also
			// blocks that one for 500 ms.
			activity.eventTime = System.currentTimeMillis();
		}

		// 缓存继续点唱列表
		PlayActivity.resetReturnMode(activity);

		activity.handler.sendEmptyMessage(11);
	}
}
