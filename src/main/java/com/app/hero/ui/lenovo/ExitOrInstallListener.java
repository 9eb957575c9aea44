/*
 * Handles a dialog result. Choice 1 starts the APK installer and then falls into choice 3. Choice
 * 3 finishes every activity on the stack and kills this process. Any other value does nothing.
 */
package com.app.hero.ui.lenovo;

import android.os.Process;

import com.app.hero.context.ActivityStack;
import com.app.hero.ui.dialog.ResultListener;

final class ExitOrInstallListener
  implements ResultListener
{
  private UpdateHandler handler;

  ExitOrInstallListener(UpdateHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public final void onResult(int selected)
  {
    switch (selected)
    {
    case 1:
      MainMenuController.installApk();
      // falls through: exit after starting the installer
    case 3:
      ActivityStack.finishAllActivities();

      Process.killProcess(Process.myPid());
      break;
    default:
      break;
    }
  }
}
