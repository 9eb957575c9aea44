/*
 * Serializes the log queue into one string, writing each entry as type&content&date and joining
 * entries with ';', as in "2&a&d1;5&b&d2". It stores the string under RECORD_LOG_CONTENT_KEY,
 * replacing any earlier value; a null or empty list writes nothing.
 */
package com.app.hero.log;

import java.util.ArrayList;

public class SaveLogTool {
	
	private void saveLogAction(ArrayList<LogActionInfo> logActionList){
		String saveStr = "";
		int logSize = logActionList.size();
		if(logSize>0){
			for (int i = 0; i < logSize; i++) {
				String saveItem = logActionList.get(i).getType()+LogActionManager.LOG_ACTOIN_IN_SP+
						logActionList.get(i).getContent()+LogActionManager.LOG_ACTOIN_IN_SP+
						logActionList.get(i).getDateStr();
				if(i!=0){
					saveItem = saveStr+LogActionManager.LOG_TO_LOG_SP+saveItem;
				}
				saveStr = saveItem;
			}
		}
		if(saveStr.length()>0)
		SharedPreferencesTool.putString(SharedPreferencesTool.RECORD_LOG_CONTENT_KEY, saveStr);
	}
	public void onStart(ArrayList<LogActionInfo> logActionList){
		if(logActionList!=null&&logActionList.size()>0){
			saveLogAction(logActionList);
		}
	}
}
