/*
 * Tabbed screen with a button that asks, through a ConfirmDialog, whether to download the full
 * app; DownloadApkListener receives the answer. Tab choices 1, 2 and 4 switch to other activities
 * and finish this one. The shared MainMenuController supplies the options menu and the exit dialog
 * shown on Back.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.context.BaseActivity;
import com.app.hero.tabbar.TabBar;
import com.app.hero.tabbar.TabSelectListener;
import com.app.hero.ui.dialog.ConfirmDialog;

/**
 * 更多代表作列表 Activity
 *
 */
public class MorePkSongActivity extends BaseActivity implements View.OnClickListener, TabSelectListener {

	private TabBar tabBar = null;
	//菜单控制器
	private MainMenuController menuController = null;

	//更多K歌
	private ImageView moreButton = null;

	@Override
	public final void onTabSelected(byte id) {
		// Any other id, including 3, leaves this screen in place.
		switch (id) {
		case 1:
			Intent intent = new Intent(MorePkSongActivity.this, PkSongActivity.class);
			startActivity(intent);
			finish();
			break;
		case 2:
			Intent historyIntent = new Intent(MorePkSongActivity.this,MyRecordSongActivity.class);
			startActivity(historyIntent);
			finish();
			break;
		case 4:
			Intent explainIntent = new Intent(MorePkSongActivity.this, PKExplainActivity.class);
			startActivity(explainIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		if (moreButton == v) {
			ConfirmDialog dialog = new ConfirmDialog(MorePkSongActivity.this, new DownloadApkListener(MorePkSongActivity.this));
			// These setters run before show because the dialog reads them only when first created.
			dialog.setButtonTexts("是", "否");
			dialog.setButtonCount(2);
			dialog.setMessage("是否下载K歌达人完整版?");
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_ksong_list);
		((TextView) findViewById(R.id.title)).setText("更多K歌");

		moreButton = (ImageView) findViewById(R.id.moreKsongBtn);
		moreButton.setOnClickListener(this);

		//取得菜单管理器
		menuController = MainMenuController.getInstance();
		// The controller is a shared instance, so it is bound here and again in onResume to point
		// at this activity.
		menuController.bindActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuController.inflateMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放导航条
		tabBar = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back only shows the exit dialog, returns false and does not call super.
				menuController.showExitDialog();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		//绑定tabBar
		tabBar = new TabBar();
		tabBar.setOnTabSelectListener(this);
		tabBar.bind((LinearLayout) findViewById(R.id.navigationBar), 3);

		menuController.bindActivity(this);
	}

}
