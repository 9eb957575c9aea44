/*
 * Supplies a DownloadTask on each getModel call, which may throw any Exception.
 */
package com.app.hero.provider;

import com.app.hero.model.DownloadTask;

public interface ModelProvider {
	public DownloadTask getModel() throws Exception;
}
