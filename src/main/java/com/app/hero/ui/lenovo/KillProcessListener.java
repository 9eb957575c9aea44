/*
 * Choice 1 starts the APK installer, finishes every activity on the stack and kills this process.
 * Choice 2 and any other value leave the app running.
 */
package com.app.hero.ui.lenovo;

import android.os.Process;

import com.app.hero.context.ActivityStack;
import com.app.hero.ui.dialog.ResultListener;

final class KillProcessListener
  implements ResultListener
{
  private UpdateHandler handler;

  KillProcessListener(UpdateHandler handler)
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
      ActivityStack.finishAllActivities();

      Process.killProcess(Process.myPid());
      break;
    case 2:
    }
  }
}
