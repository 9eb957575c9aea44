/*
 * Static contest explanation screen shown on tab 4 of the tab bar. onCreate loads the layout and
 * binds the shared menu controller. onResume rebuilds the tab bar, sets the title and rebinds the
 * controller. onTabSelected starts another tab's screen and finishes this one.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.context.BaseActivity;
import com.app.hero.tabbar.TabBar;
import com.app.hero.tabbar.TabSelectListener;

public class PKExplainActivity extends BaseActivity implements TabSelectListener
{
	private TabBar navigationBar = null;
	private TextView titleView = null;
	private MainMenuController menuController = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pk_explain_ui);
		titleView = (TextView) findViewById(R.id.title);
		menuController = MainMenuController.getInstance();
		menuController.bindActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menuController.inflateMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both references are cleared here, so onKeyDown and menu inflation depend on running
		// before destroy.
		navigationBar = null;
		menuController = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back opens the shared exit dialog instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			menuController.showExitDialog();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The bar is rebuilt on every resume with tab 4 selected.
		navigationBar = new TabBar();
		navigationBar.setOnTabSelectListener(PKExplainActivity.this);
		titleView.setText("大赛说明");
		navigationBar.bind((LinearLayout) findViewById(R.id.navigationBar), 4);
		menuController.bindActivity(this);
	}

	@Override
	public final void onTabSelected(byte tab)
	{
		Intent intent = null;
		switch (tab)
		{
			case 1:
				intent = new Intent(PKExplainActivity.this, PkSongActivity.class);
				break;
			case 2:
				intent = new Intent(PKExplainActivity.this, MyRecordSongActivity.class);
				break;
			case 3:
				intent = new Intent(PKExplainActivity.this, MorePkSongActivity.class);
				break;
			case 4:
				// Tab 4 is this screen, so selecting it does nothing.
				return;
		}
		startActivity(intent);
		finish();
	}
}
