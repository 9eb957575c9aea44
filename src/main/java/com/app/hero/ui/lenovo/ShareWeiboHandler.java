/*
 * Turns share outcome codes into dialogs. Code -1 reports a connection failure, 0 success, 1
 * failure, and 2 rejection of a repeated post. Only success uses the instance showMessageDialog;
 * the rest use static showAlertDialog, and other codes are ignored.
 */
package com.app.hero.ui.lenovo;

import android.os.Handler;
import android.os.Message;

final class ShareWeiboHandler extends Handler
{
  private ShareWeiboActivity activity;

  ShareWeiboHandler(ShareWeiboActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case -1:
      ShareWeiboActivity.showAlertDialog(this.activity, "提示", "连接失败，请检查您的网络");
      break;
    case 0:
      this.activity.showMessageDialog("提示", "分享成功");
      break;
    case 1:
      ShareWeiboActivity.showAlertDialog(this.activity, "提示", "分享失败");
      break;
    case 2:
      ShareWeiboActivity.showAlertDialog(this.activity, "提示", "不要贪心哦，类似内容的微博发一条就够啦");
    }
  }
}
