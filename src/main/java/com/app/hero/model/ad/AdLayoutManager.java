/*
 * A static server ad type is restored by loadLastAdType and changed by setServerAdType. Each
 * constructor reads it once, saves it as the current type and enters a static live list. When the
 * type changes, a main-thread runnable calls onAdRefresh for every listed manager. disposeAds
 * clears a manager's frames and drops it from the list.
 */
package com.app.hero.model.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.file.Preferences;

import java.util.ArrayList;

// Stands in for the ad networks: no ad SDK; type 1 shows a placeholder in madAdLayout,
// type 2 in mobAdLayout, any other type (4) shows none.
public class AdLayoutManager {
	/**
	 * volatile, so a write from one thread is seen by constructors reading on another.
	 */
	private static volatile int serverAdType = 4;
	/** The managers of the open screens, one a screen: a screen's new manager replaces its old one. */
	private static final ArrayList<AdLayoutManager> live = new ArrayList<AdLayoutManager>();

	private final FrameLayout madAd;
	private final FrameLayout mobAd;
	private final FrameLayout removeAdBtn;
	private final AdRefreshListener listener;
	private final int adType;

	public AdLayoutManager(FrameLayout madAd, FrameLayout mobAd, FrameLayout removeAdBtn, Context context,
			AdHost host, AdRefreshListener listener) {
		this.madAd = madAd;
		this.mobAd = mobAd;
		this.removeAdBtn = removeAdBtn;
		this.listener = listener;
		// Fixed from here on: a later server change does not alter this manager's adType.
		adType = serverAdType;
		Preferences.setInt(Preferences.lastCurrAdTypeKey, adType);
		FrameLayout frame = adType == 1 ? madAd : adType == 2 ? mobAd : null;
		if (frame != null) {
			TextView view = new TextView(context);
			view.setText("广告");
			view.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.GRAY);
			view.setGravity(Gravity.CENTER);
			frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// Removes earlier managers with the same listener, compared by identity, so each listener
		// is listed once and is refreshed once.
		for (int i = live.size() - 1; i >= 0; i--)
			if (live.get(i).listener == listener)
				live.remove(i);
		live.add(this);
	}

	public int getAdType() {
		return adType;
	}

	public void clearAds() {
		madAd.removeAllViews();
		mobAd.removeAllViews();
		removeAdBtn.removeAllViews();
	}

	public void removeAd() {
		clearAds();
	}

	public void disposeAds() {
		clearAds();
		live.remove(this);
	}

	public static void setServerAdType(int type) {
		Preferences.setInt(Preferences.lastServerAdTypeKey, type);
		// The preference is saved even when the type is unchanged, but an equal type posts no
		// refresh.
		if (type == serverAdType)
			return;
		serverAdType = type;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Iterates over a copy, so a listener that builds or disposes a manager inside
				// onAdRefresh does not change the list being walked.
				for (AdLayoutManager manager : new ArrayList<AdLayoutManager>(live))
					manager.listener.onAdRefresh();
			}
		});
	}

	public static void loadLastAdType() {
		// Falls back to the last current type, and then to 4, which shows no placeholder.
		serverAdType = Preferences.getInt(Preferences.lastServerAdTypeKey,
				Preferences.getInt(Preferences.lastCurrAdTypeKey, 4));
	}
}
