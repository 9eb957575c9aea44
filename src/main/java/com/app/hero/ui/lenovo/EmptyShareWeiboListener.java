/*
 * Dialog result listener that accepts any selection and takes no action, so closing the dialog has
 * no further effect.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.ui.dialog.ResultListener;

final class EmptyShareWeiboListener
  implements ResultListener
{
  private ShareWeiboActivity activity;

  EmptyShareWeiboListener(ShareWeiboActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResult(int selected)
  {
  }
}
