/*
 * Dismisses the author popup and saves using the typed author text. It ignores clicks within 500
 * ms of the last accepted one, tracked by PlayActivity's eventTime, which PkClickListener shares.
 */
package com.app.hero.ui.lenovo;

import android.view.View;
import android.widget.EditText;

final class AuthorDoneClickListener implements View.OnClickListener
{
	private PlayActivity activity;
	private final EditText authorInput;

	AuthorDoneClickListener(PlayActivity activity, EditText editText)
	{
		this.activity = activity;
		this.authorInput = editText;
	}

	@Override
	public final void onClick(View view)
	{
		// A dropped click leaves eventTime unchanged, so the window keeps counting from the last
		// accepted click.
		if (System.currentTimeMillis() - activity.eventTime < 500L)
		{
			return;
		}
		else
		{
			activity.eventTime = System.currentTimeMillis();
		}

		activity.authorPopup.dismiss();
		PlayActivity.saveWithAuthor(activity, authorInput.getText().toString());
	}
}
