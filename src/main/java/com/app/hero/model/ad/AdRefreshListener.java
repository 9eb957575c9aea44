/*
 * AdLayoutManager calls onAdRefresh from a main-thread runnable after the server ad type changes.
 */
package com.app.hero.model.ad;

public interface AdRefreshListener {
	void onAdRefresh();
}
