package com.app.hero.model.manager;

/**
 * 微博信息更新监听器
 * 
 * */
public interface UpdateWeiboInfoListener {
	/** 微博信息更新成功 */
	public void onShareSucc();

	/** 微博信息更新失败 */
	public void onShareFail();
}
