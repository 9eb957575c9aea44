/*
 * Result callback used by MainMenuController: result 1 shows a loading dialog reading "exiting..."
 * and starts ExitAppThread with it, while any other result does nothing.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.LoadingDialog;
import com.app.hero.ui.dialog.ResultListener;

final class ExitMenuListener implements ResultListener
{
	final MainMenuController owner;

	ExitMenuListener(MainMenuController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onResult(int result)
	{
		switch (result)
		{
			case 1:
				LoadingDialog loadingDialog = new LoadingDialog(owner.activity);
				loadingDialog.setMessage("正在退出...");
				loadingDialog.show();
				new ExitAppThread(this, loadingDialog).start();
				break;
		}
	}
}
