/*
 * Packs a batch of log actions into one binary request body and posts it, clearing the stored
 * log-action preference once the post returns without throwing. onStart is the entry point: it
 * records the list size in logActionSize and calls uploadLog only for a non-empty list. uploadLog
 * calls getParam, which reads logActionSize rather than the list, so onStart must set that field
 * first. Every string in the body is written as its byte length followed by its bytes.
 */
package com.app.hero.log;

import com.app.file.ByteUtils;
import java.util.ArrayList;

public class UpdateLastLoagAction {
	/**
	 * Record count that getParam encodes and writes into the body; only onStart assigns it.
	 */
	private int logActionSize = 0;
	/**
	 *  请求参数拼装 data数据格式
	 */
	private byte[] getParam(ArrayList<LogActionInfo> list ,String version){
		
		// Channel id, platform and networking mode are written as bare ints with no length prefix.
		byte[] channelIdByte = ByteUtils.intToBytes(SystemInfo.getChannelId());  /*渠道号*/
		// Each length prefix, here and in the records, is the byte count of the getBytes() result it
		// precedes.
		byte[] IMEILenByte = ByteUtils.intToBytes(SystemInfo.getIMEI().getBytes().length);//iMei码
		byte[] IMEIByte  = SystemInfo.getIMEI().getBytes();
		byte[] PlateFormByte = ByteUtils.intToBytes(SystemInfo.getPlateForm()); /*客户平台*/
		byte[] SoftWareVersionLenByte = ByteUtils.intToBytes(SystemInfo.getVersionName().getBytes().length);//软件版本号
		byte[] SoftWareVersionByte  = SystemInfo.getVersionName().getBytes();
		byte[] NetWorkingModeByte = ByteUtils.intToBytes(SystemInfo.getNetWorkingMode()); /*网络模式*/
		byte[] HandsetTypeLenByte = ByteUtils.intToBytes(SystemInfo.getHandsetType().getBytes().length); /*手机型号*/
		byte[] HandsetTypeByte = SystemInfo.getHandsetType().getBytes();
		// getBytes() uses the platform default charset, so under UTF-8 a two-character Chinese
		// version string gets a prefix of 6, not 2.
		byte[] VersionLenByte = ByteUtils.intToBytes(version.getBytes().length); //版本
		byte[] VersionByte = version.getBytes();
		byte[] TownAreaLenByte = ByteUtils.intToBytes(SystemInfo.getAddressTownArea().getBytes().length); /*城镇代码*/
		byte[] TownAreaByte = SystemInfo.getAddressTownArea().getBytes(); 
		
		byte[] logActionSizeByte = ByteUtils.intToBytes(logActionSize);//log个数 
		
		// The first pass totals every piece so tabByte is allocated exactly once. Each term needs
		// a matching arraycopy below, or the copies overflow the array and throw.
		int size = channelIdByte.length+IMEILenByte.length+IMEIByte.length+
								PlateFormByte.length+SoftWareVersionLenByte.length+SoftWareVersionByte.length+
								NetWorkingModeByte.length+HandsetTypeLenByte.length+HandsetTypeByte.length+
								VersionLenByte.length+VersionByte.length+
								TownAreaLenByte.length+TownAreaByte.length;
		
		size+=logActionSizeByte.length;
		
		// Per-record encodings are cached so each string is converted once and copied unchanged
		// later. With a count of 0 these arrays are empty and the body ends right after the count.
		byte[][] logActionTypeByte = new byte[logActionSize][];
		byte[][] contentByteLenByte = new byte[logActionSize][];
		byte[][] contentByte = new byte[logActionSize][];
		byte[][] actionTimeByteLenByte = new byte[logActionSize][];
		byte[][] actionTimeByte = new byte[logActionSize][];
		
		for(int i=0;i<logActionSize;i++){
			logActionTypeByte[i] = ByteUtils.intToBytes(list.get(i).getType());//log avtion type
			contentByteLenByte[i]= ByteUtils.intToBytes(list.get(i).getContent().getBytes().length);//log content len
			contentByte[i] = list.get(i).getContent().getBytes();//log actiion content
			actionTimeByteLenByte[i] = ByteUtils.intToBytes(list.get(i).getDateStr().getBytes().length);//action time len
			actionTimeByte[i] = list.get(i).getDateStr().getBytes();
			
			
			// For example, content "ab" with a ten-character ASCII date adds three encoded ints
			// plus 2 plus 10 bytes.
			size += logActionTypeByte[i].length +contentByteLenByte[i].length +contentByte[i].length+actionTimeByteLenByte[i].length+actionTimeByte[i].length;
		}
		
		byte[] tabByte = new byte[size];
		
		int currentIndex  = 0;
		
		// In the second pass currentIndex advances by each piece's length, so this copy order
		// fixes the body layout: header, count, then records in list order.
		System.arraycopy(channelIdByte, 0, tabByte, 0, channelIdByte.length);
		currentIndex+=channelIdByte.length;
		
		System.arraycopy(IMEILenByte, 0, tabByte, currentIndex, IMEILenByte.length);
		currentIndex+=IMEILenByte.length;
		
		System.arraycopy(IMEIByte, 0, tabByte, currentIndex, IMEIByte.length);
		currentIndex+=IMEIByte.length;
		
		System.arraycopy(PlateFormByte, 0, tabByte, currentIndex, PlateFormByte.length);
		currentIndex+=PlateFormByte.length;
		
		System.arraycopy(SoftWareVersionLenByte, 0, tabByte, currentIndex, SoftWareVersionLenByte.length);
		currentIndex+=SoftWareVersionLenByte.length;
		
		System.arraycopy(SoftWareVersionByte, 0, tabByte, currentIndex, SoftWareVersionByte.length);
		currentIndex+=SoftWareVersionByte.length;
		
		System.arraycopy(NetWorkingModeByte, 0, tabByte, currentIndex, NetWorkingModeByte.length);
		currentIndex+=NetWorkingModeByte.length;
		
		System.arraycopy(HandsetTypeLenByte, 0, tabByte, currentIndex, HandsetTypeLenByte.length);
		currentIndex+=HandsetTypeLenByte.length;
		
		System.arraycopy(HandsetTypeByte, 0, tabByte, currentIndex, HandsetTypeByte.length);
		currentIndex+=HandsetTypeByte.length;
		
		System.arraycopy(VersionLenByte, 0, tabByte, currentIndex, VersionLenByte.length);
		currentIndex+=VersionLenByte.length;
		
		System.arraycopy(VersionByte, 0, tabByte, currentIndex, VersionByte.length);
		currentIndex+=VersionByte.length;
		
		System.arraycopy(TownAreaLenByte, 0, tabByte, currentIndex, TownAreaLenByte.length);
		currentIndex+=TownAreaLenByte.length;
		
		System.arraycopy(TownAreaByte, 0, tabByte, currentIndex, TownAreaByte.length);
		currentIndex+=TownAreaByte.length;

		System.arraycopy(logActionSizeByte, 0, tabByte, currentIndex, logActionSizeByte.length);
		currentIndex+=logActionSizeByte.length;
		
		//log actions
		for(int i =0 ; i<logActionSize;i++){
			System.arraycopy(logActionTypeByte[i], 0, tabByte, currentIndex, logActionTypeByte[i].length);
			currentIndex+=logActionTypeByte[i].length;
			

			System.arraycopy(contentByteLenByte[i], 0, tabByte, currentIndex, contentByteLenByte[i].length);
			currentIndex+=contentByteLenByte[i].length;
			
			System.arraycopy(contentByte[i], 0, tabByte, currentIndex, contentByte[i].length);
			currentIndex+=contentByte[i].length;
			
			System.arraycopy(actionTimeByteLenByte[i], 0, tabByte, currentIndex, actionTimeByteLenByte[i].length);
			currentIndex+=actionTimeByteLenByte[i].length;
			
			System.arraycopy(actionTimeByte[i], 0, tabByte, currentIndex, actionTimeByte[i].length);
			currentIndex+=actionTimeByte[i].length;
			
		}
		return tabByte;
	}
	
	/**
	 * Returns true only if no exception is thrown. An exception from getParam or sendPost is
	 * printed, yields false and leaves the stored preference untouched.
	 */
	private boolean uploadLog(ArrayList<LogActionInfo> list ,String version){
		boolean isUpload = false;
		LogNetworkManager networkManager = new LogNetworkManager();
        byte[] res = null;
        try {
        	// getParam runs inside the try, so a failure while encoding, such as a null string
        	// from SystemInfo, is reported as a failed upload.
        	res = networkManager.sendPost("http://stats.example/Interface/PitchTracking/UploadStatsDatas" , getParam(list,version));
        	//upload success, clear the stored log actions
        	SharedPreferencesTool.putString("kurook_log_action", "");
        	System.out.println("******************upLoadlog res:"+new String(res));
        	isUpload= true;
        } catch (Exception e) {
        	System.out.println("*******************upload service error");
        	e.printStackTrace();
        }
        return  isUpload;
	}
	
	public boolean onStart(ArrayList<LogActionInfo> list,String version){
		boolean flag = false;
		// Must run before uploadLog, since getParam sizes and counts records from this field; a
		// null list maps to 0.
		logActionSize = null!=list ? list.size() : 0;
		for(int i=0;i<logActionSize;i++){
			System.out.println("**************************id:"+list.get(i).getType()+",content:"+list.get(i).getContent()+",date:"+list.get(i).getDateStr());
		}
		
		// A null or empty list returns false with no network call.
		if(null!=list&&list.size()>0){
			System.out.println("***************** UploadLogService onStart:");
			flag = uploadLog(list,version);
		}
		return flag;
	}
}
