package com.app.hero.model.manager;

/**
 * 管理录音文件信息的回调
 * */
public interface RecordManagerListener {
    /** 更新界面 */
    public void updateUI();
}
