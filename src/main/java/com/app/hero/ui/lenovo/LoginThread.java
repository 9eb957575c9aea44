/*
 * Verifies userName and password off the UI thread: a zero result posts 0, any other result posts
 * 1, and an exception posts 2, which LoginHandler turns into success, a login-failed toast or a
 * network-error toast.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.service.ServiceLocator;

final class LoginThread extends Thread
{
	private LoginWeiboActivity activity;

	LoginThread(LoginWeiboActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try
		{
			if (ServiceLocator.getInstance().getAccountVerifier().verify(activity.userName, activity.password) == 0)
			{
				activity.handler.sendEmptyMessage(0);
			}
			else
			{
				activity.handler.sendEmptyMessage(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			activity.handler.sendEmptyMessage(2);
		}
	}
}
