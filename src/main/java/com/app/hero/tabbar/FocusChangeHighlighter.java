/*
 * While the view has focus, its background is tinted with TabBar's pressed color matrix; when
 * focus leaves, the normal matrix is restored.
 */
package com.app.hero.tabbar;

import android.graphics.ColorMatrixColorFilter;
import android.view.View;

final class FocusChangeHighlighter implements View.OnFocusChangeListener
{
	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(TabBar.pressedMatrix));
			v.setBackgroundDrawable(v.getBackground());
		}
		else
		{
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(TabBar.normalMatrix));
			v.setBackgroundDrawable(v.getBackground());
		}
	}
}
