/*
 * TimerTask that toggles the soft keyboard for the activity: a shown keyboard is hidden and a
 * hidden one is shown, with HIDE_NOT_ALWAYS leaving a force-shown keyboard up.
 */
package com.app.hero.ui.lenovo;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ToggleInputTask extends TimerTask
{
	private PlayActivity activity;

	ToggleInputTask(PlayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
