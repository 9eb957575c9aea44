/*
 * Background thread that fetches the update model into owner.downloadTask; on any exception the
 * field is set to null, and message 2 is posted to the owner handler in both cases.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.service.ServiceLocator;

final class FetchUpdateInfoThread extends Thread
{
	private MainMenuController owner;

	FetchUpdateInfoThread(MainMenuController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			// start get info
			owner.downloadTask = ServiceLocator.getInstance().getUpdateService().getModel();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			owner.downloadTask = null;
		}
		owner.handler.sendEmptyMessage(2);
	}
}
