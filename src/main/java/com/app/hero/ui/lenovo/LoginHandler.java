/*
 * Main-thread handler for LoginThread's results: 0 stores the credentials, marks the app logged in
 * and moves to ShareWeiboActivity, while 1 and 2 close the loading dialog and show a login-failed
 * or network-error toast.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.hero.prefs.PreferenceHelper;

final class LoginHandler extends Handler
{

	private LoginWeiboActivity activity;

	LoginHandler(LoginWeiboActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				// 记住用户名和密码
				PreferenceHelper.putString(activity, "userName", activity.userName);
				// The user name is always saved untrimmed; the password is saved only when the
				// remember box is checked, and is otherwise overwritten with null.
				if (activity.rememberCheckBox.isChecked())
				{
					PreferenceHelper.putString(activity, "password", activity.password);
				}
				else
				{
					PreferenceHelper.putString(activity, "password", null);
				}
				// 设置全局变量为登录状态
				AppHelper.isLoggedIn = true;
				AppHelper.userName = activity.userName.trim();
				AppHelper.password = activity.password.trim();
				if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
				{
					activity.loadingDialog.dismiss();
				}
				Bundle b = new Bundle();
				b.putString("username", activity.userName.trim());
				b.putString("password", activity.password.trim());
				Intent i = new Intent(activity, ShareWeiboActivity.class);

				i.putExtras(b);
				activity.startActivity(i);
				activity.finish();
				break;
			case 1:
				// Cases 1 and 2 dismiss with no null check, so loadingDialog must exist before
				// LoginThread starts.
				activity.loadingDialog.dismiss();
				AppHelper.showToast(activity, "登录失败");
				break;

			case 2:
				activity.loadingDialog.dismiss();
				AppHelper.showToast(activity, "网络连接错误");
				break;

			default:
				break;
		}
	}

}
