/*
 * Login form. It prefills saved credentials and, on login, checks that both fields are non-empty.
 * If AppHelper already holds a matching session, success is reported at once; otherwise a
 * LoadingDialog is shown and LoginThread starts. Two underlined links open password recovery and
 * sign-up pages in a browser.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.hero.context.BaseActivity;
import com.app.hero.prefs.PreferenceHelper;
import com.app.hero.ui.dialog.LoadingDialog;

public class LoginWeiboActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes for the handler; only MSG_SUCCESS is sent from this class.
	 */
	private final int MSG_SUCCESS = 0;
	private final int MSG_FAILED = 1;
	private final int MSG_ERROR = 2;

	/**
	 * Package-visible. onClick fills them from the inputs before LoginThread starts.
	 */
	String userName = null;
	String password = null;
	
	private EditText userNameInput = null;
	private EditText passwordInput = null;
	
	CheckBox rememberCheckBox = null;
	private TextView forgetPasswordView = null;
	private TextView registerView = null;
	
	private Button loginButton = null;
	
	LoadingDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_weibo_ui);
		((TextView) findViewById(R.id.title)).setText("网易微博");
		
		userNameInput = (EditText) findViewById(R.id.userName);
		// Values saved under the keys userName and password prefill the form when present.
		userName = PreferenceHelper.getString(LoginWeiboActivity.this, "userName");
		if(userName != null) {
			userNameInput.setText(userName);
		}
		
		passwordInput = (EditText) findViewById(R.id.password);
		password = PreferenceHelper.getString(LoginWeiboActivity.this, "password");
		if(password != null) {
			passwordInput.setText(password);
		}
		
		rememberCheckBox = (CheckBox) findViewById(R.id.checkBox);
		
		forgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
		forgetPasswordView.setText(Html.fromHtml("<u>忘记密码?</u>"));
		forgetPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
		// The click listener, not a link span, opens the page, through onClick.
		forgetPasswordView.setOnClickListener(this);

		registerView = (TextView) findViewById(R.id.register);
		registerView.setText(Html.fromHtml("<u>还未注册?</u>"));
		registerView.setMovementMethod(LinkMovementMethod.getInstance());
		registerView.setOnClickListener(this);
		
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v == loginButton){
			userName = userNameInput.getText().toString();
			password = passwordInput.getText().toString();
			// The checks run on the raw text, so spaces alone pass. The session comparison below
			// uses trimmed text.
			if(userName == null || userName.equals("")) {
				AppHelper.showToast(LoginWeiboActivity.this, "用户名不能为空");
			}else if(password == null || password.equals("")) {
				AppHelper.showToast(LoginWeiboActivity.this, "密码不能为空");
			}else {
				// An existing login is reused only when both the trimmed name and the trimmed
				// password equal AppHelper's stored ones. Otherwise a new login runs in the
				// background while the loading dialog blocks input.
				if (AppHelper.isLoggedIn && AppHelper.userName.equals(userName.trim()) && AppHelper.password.equals(password.trim())) {
					handler.sendEmptyMessage(MSG_SUCCESS);
				} else {
					loadingDialog = new LoadingDialog(LoginWeiboActivity.this);
					loadingDialog.setMessage("正在为您登录...");
					loadingDialog.show();
					LoginThread loginThread = new LoginThread(LoginWeiboActivity.this);
					loginThread.start();
				}
			}
		} else if(v == forgetPasswordView) {
			// The stock browser where it is installed, else the device's own.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(("http://reg.163.com/getpasswd/RetakePassword.jsp")));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(intent, 0) == null) intent.setComponent(null);
			startActivity(intent);
		} else if(v == registerView) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(("http://reg.163.com/reg/reg.jsp?product=t&url=http://t.163.com/signup/passport&loginurl=http://t.163.com/signup/passport")));
			// Same browser choice and fallback as for the recovery page.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			if (getPackageManager().resolveActivity(intent, 0) == null) intent.setComponent(null);
			startActivity(intent);
		}
	}
	
	/**
	 * Created with the activity, so it already exists before any login click can send to it.
	 */
	Handler handler = new LoginHandler(this);
}
