/*
 * Runs one ad request on AdManager's thread. It posts the request record, reads a reply of the
 * form type|id, stores the id, and passes type 1 or 2 to AdLayoutManager, or 4 for any other type.
 * The repost after the catch runs in every case, so failures do not end the cycle.
 */
package com.app.hero.service;

import com.app.hero.model.ad.AdLayoutManager;

final class AdUpdateTask implements Runnable{
	
	private AdManager adManager;
	
	AdUpdateTask(AdManager manager){
		adManager = manager;
	}
	
	@Override
	public final void run() {
		try {
			String ret = adManager.networkManager.sendPost("http://ads.example/Interface/PitchTracking/GetAd", AdManager.buildAdRequest(adManager));
			if(ret != null){
				String[] results = ret.split("\\|");
				// A reply with fewer than two fields changes nothing; a non-numeric field throws
				// and is caught below.
				if(results!=null && results.length>1){
					int adType = Integer.parseInt(results[0]);					
					adManager.adId = Integer.parseInt(results[1]);
					if(adType == 1){
						AdLayoutManager.setServerAdType(1);
					}else if(adType == 2){
						AdLayoutManager.setServerAdType(2);
					}else{
						AdLayoutManager.setServerAdType(4);
					}
					System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^UpdateADService adType:"+adType);
				}
			}
			
		} catch (Exception e) {		
			e.printStackTrace();
		}
		// 每隔10分钟，请求一次广告
		adManager.handler.postDelayed(adManager.adRequestTask, 10*60*1000);
	}

}
