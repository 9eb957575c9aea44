package com.app.hero.service;

import com.app.hero.provider.ModelProvider;
import com.app.hero.provider.ValueComparator;
import com.app.hero.share.NetworkAccountVerifier;
import com.app.hero.share.NetworkUpdateService;

/**
 * 管理器工厂类
 */
public final class ServiceLocator {

	private static ServiceLocator instance = null;
	private ValueComparator dataManager = null;
	private ModelProvider cacheManager = null;

	public static ServiceLocator getInstance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}

		return instance;
	}

	public final ValueComparator getDataManager() {
		if (dataManager == null) {
			dataManager = new NetworkAccountVerifier();
		}
		return dataManager;
	}

	public final ModelProvider getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new NetworkUpdateService();
		}
		return cacheManager;
	}
}
