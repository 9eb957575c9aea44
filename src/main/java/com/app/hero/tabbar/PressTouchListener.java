/*
 * Tints a view's background with TabBar's pressed matrix when a finger goes down and restores the
 * normal matrix when it lifts; other actions leave the tint as it is.
 */
package com.app.hero.tabbar;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

final class PressTouchListener implements View.OnTouchListener
{

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(TabBar.pressedMatrix));
			v.setBackgroundDrawable(v.getBackground());
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(TabBar.normalMatrix));
			v.setBackgroundDrawable(v.getBackground());
		}

		// Returning false leaves the event unconsumed, so the view's own press and click handling
		// still runs.
		return false;
	}

}
