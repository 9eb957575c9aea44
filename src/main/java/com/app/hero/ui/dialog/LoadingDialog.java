/*
 * Progress dialog that blocks the screen. It cannot be cancelled and swallows every key, so only
 * code can dismiss it.
 */
package com.app.hero.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.app.hero.ui.lenovo.R;

/**
 * 用于屏蔽操作的对话框
 */
@SuppressWarnings("PMD")
public final class LoadingDialog extends ProgressDialog {

	private TextView infoView;
	private String message = "正在加载数据...";
	private Context context = null;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	//根据不同的模块加载不同的提示信息
	public final void setMessage(String message) {
		// Before onCreate the text is only stored and applied later; afterwards it updates the
		// label at once.
		this.message = message;
		if (infoView != null) {
			infoView.setText(message);
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the platform's cancel handling; onKeyDown below also consumes every key, Back
		// included.
		this.setCancelable(false);
		setContentView(R.layout.custom_progress_dialog);

		infoView = (TextView) findViewById(R.id.info);
		infoView.setText(message);
	}

	//不能取消LoadingDialog
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

}
