package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads: the type the ad service answers after the hand-over shows its placeholder on the list screen. */
@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
	@Test
	public void serverAdTypeShowsOnListScreenAndGoesWhenLeaving() throws Exception {
		AppHost.enterApp();
		PkSongActivity a = Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup().get();
		FrameLayout mad = (FrameLayout) a.findViewById(R.id.madAdLayout);
		FrameLayout mob = (FrameLayout) a.findViewById(R.id.mobAdLayout);
		assertTrue(AppHost.runUntil(() -> mad.getChildCount() == 1, 20000));
		assertEquals("广告", ((TextView) mad.getChildAt(0)).getText().toString());
		assertEquals(0, mob.getChildCount());

		assertTrue(AppHost.runUntil(() -> a.getListView().getCount() > 0, 20000));
		shadowOf(a.getListView()).performItemClick(0);
		assertEquals(SongProduceActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertEquals(0, mad.getChildCount());
	}
}
