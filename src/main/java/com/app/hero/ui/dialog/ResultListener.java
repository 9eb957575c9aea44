package com.app.hero.ui.dialog;

/**
 * 对话框回调接口
 */
public interface ResultListener {
	/**
	 * 点确定或取消的回调方法
	 * @param iResultCode ConfirmDialog.RESULT_YES表示确定 ConfirmDialog.RESULT_NO表示取消
	 */
	public void onResult(int iResultCode);
}
