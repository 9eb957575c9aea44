/*
 * Choice 1 plays the song and records ksong stats. Choice 3 first saves "yes" under "ear_key" and
 * then does the same. Choice 2 and any other value do nothing.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.prefs.PreferenceHelper;
import com.app.hero.ui.dialog.ResultListener;

final class SongProduceDialogListener
  implements ResultListener
{
  private SongProduceActivity activity;

  SongProduceDialogListener(SongProduceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResult(int selected)
  {
    switch (selected)
    {
    case 1:
      this.activity.playSong();
      SongProduceActivity.recordKsongStats();
      break;
    case 2:
    default:
      break;
    case 3:
      PreferenceHelper.putString(this.activity, "ear_key", "yes");
      this.activity.playSong();
      SongProduceActivity.recordKsongStats();
    }
  }
}
