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
			owner.softUpdate = ServiceLocator.getInstance().getCacheManager().getSoftUpdate();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			owner.softUpdate = null;
		}
		owner.handler.sendEmptyMessage(2);
	}
}
