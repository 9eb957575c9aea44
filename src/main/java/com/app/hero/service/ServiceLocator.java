/*
 * Hands out one shared ValueComparator and one ModelProvider. Each is created on first request as
 * NetworkAccountVerifier or NetworkUpdateService and reused afterwards. The locator itself is a
 * single, lazily created instance.
 */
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
	private ValueComparator accountVerifier = null;
	private ModelProvider updateService = null;

	public static ServiceLocator getInstance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}

		return instance;
	}

	public final ValueComparator getAccountVerifier() {
		if (accountVerifier == null) {
			accountVerifier = new NetworkAccountVerifier();
		}
		return accountVerifier;
	}

	public final ModelProvider getUpdateService() {
		if (updateService == null) {
			updateService = new NetworkUpdateService();
		}
		return updateService;
	}
}
