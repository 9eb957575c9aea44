/*
 * Contest area picker, opened from the records tab when a record qualifies. Each of seven buttons
 * maps to an area name. A tap sets the static shareType and platform of ShareWeiboActivity,
 * prepares the sina configuration in ConfigUtil, then opens AuthorizationActivity with the area
 * under BUNDLE_KEY_CITY and finishes. The tab bar is bound once in onCreate with tab 2 selected,
 * and tab selection switches screens like the other tab screens do.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.context.BaseActivity;
import com.app.hero.tabbar.TabBar;
import com.app.hero.tabbar.TabSelectListener;
import com.app.hero.weibosdk.ConfigUtil;

public class PlayingAreaActivity extends BaseActivity implements android.view.View.OnClickListener, TabSelectListener
{

	private TabBar navigationBar = null;
	private MainMenuController menuController = null;
	private Button chengduButton = null;
	private Button zhengzhouButton = null;
	private Button jinanButton = null;
	private Button nanjingButton = null;
	private Button wuhanButton = null;
	private Button xianButton = null;
	private Button nationalButton = null;
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playing_area_list);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("选择赛区");
		menuController = MainMenuController.getInstance();
		menuController.bindActivity(this);
		navigationBar = new TabBar();
		navigationBar.setOnTabSelectListener(this);
		// Tab 2 stays selected because this screen is part of the records tab. Unlike the other
		// tab screens, the bar is bound only here and not on each resume.
		navigationBar.bind((LinearLayout) findViewById(R.id.navigationBar), 2);
		chengduButton = (Button) findViewById(R.id.chunDuBtn);
		zhengzhouButton = (Button) findViewById(R.id.zhongZhouBtn);
		jinanButton = (Button) findViewById(R.id.juNanBtn);
		nanjingButton = (Button) findViewById(R.id.nanJinBtn);
		wuhanButton = (Button) findViewById(R.id.wuhanBtn);
		xianButton = (Button) findViewById(R.id.xuAnBtn);
		nationalButton = (Button) findViewById(R.id.countyBtn);
		chengduButton.setOnClickListener(this);
		zhengzhouButton.setOnClickListener(this);
		jinanButton.setOnClickListener(this);
		nanjingButton.setOnClickListener(this);
		wuhanButton.setOnClickListener(this);
		xianButton.setOnClickListener(this);
		nationalButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menuController.inflateMenu(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not intercepted, so it leaves the screen normally instead of opening the exit
		// dialog.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View item)
	{
		// Same 500 ms guard as the records list: a second tap inside the window is ignored.
		if (System.currentTimeMillis() - lastClickTime > 500)
		{
			String area = null;
			if (item == chengduButton)
				area = "成都赛区";
			else if (item == zhengzhouButton)
				area = "郑州赛区";
			else if (item == jinanButton)
				area = "济南赛区";
			else if (item == nanjingButton)
				area = "南京赛区";
			else if (item == wuhanButton)
				area = "武汉赛区";
			else if (item == xianButton)
				area = "西安赛区";
			else if (item == nationalButton)
				area = "全国网络赛区";
			System.out.println("**********************area:"+area);
			// These are static fields, so they stay set for whichever screen reads them next.
			ShareWeiboActivity.shareType = 1;
			ShareWeiboActivity.platform = 3;
			ConfigUtil configUtil = ConfigUtil.getInstance();
			configUtil.setCurWeibo("sina");
			configUtil.initSinaData();
			Intent intent = new Intent(PlayingAreaActivity.this, AuthorizationActivity.class);
			intent.putExtra("BUNDLE_KEY_CITY", area);
			startActivity(intent);
			// Finishing removes the picker, so returning from authorization does not show it
			// again.
			finish();
		}

	}

	@Override
	public final void onTabSelected(byte tab)
	{
		Intent intent = null;
		switch (tab)
		{
			case 1:
				intent = new Intent(PlayingAreaActivity.this, PkSongActivity.class);
				break;
			case 2:
				return;
			case 3:
				intent = new Intent(PlayingAreaActivity.this, MorePkSongActivity.class);
				break;
			case 4:
				intent = new Intent(PlayingAreaActivity.this, PKExplainActivity.class);
				break;
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebinds the shared menu controller each time this screen comes back to the front.
		menuController.bindActivity(this);
	}
}
