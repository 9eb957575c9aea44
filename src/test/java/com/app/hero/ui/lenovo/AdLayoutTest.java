package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.hero.service.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Ads: the type the ad service answers shows its placeholder on the list screen, and a newer type reaches it later. */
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
		// The slot is emptied by the item click itself, since this test never pauses the list
		// activity.
		assertEquals(0, mad.getChildCount());
	}

	@Test
	public void newerTypeReachesListAfterDetailCloses() throws Exception {
		AppHost.server().settings.setProperty("adType", "2");
		try {
			AppHost.enterApp();
			ActivityController<PkSongActivity> list = Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup();
			FrameLayout mob = (FrameLayout) list.get().findViewById(R.id.mobAdLayout);
			assertTrue(AppHost.runUntil(() -> mob.getChildCount() == 1 && list.get().getListView().getCount() > 0, 20000));
			shadowOf(list.get().getListView()).performItemClick(0);
			// The lifecycle steps follow a real screen switch: list pauses, detail starts, detail
			// pauses, list resumes, and detail then stops and is destroyed. The ad must still be
			// there after detail's teardown.
			list.pause();
			ActivityController<SongProduceActivity> detail = Robolectric.buildActivity(SongProduceActivity.class, AppHost.nextStarted()).setup();
			detail.pause();
			list.resume();
			detail.stop().destroy();
			assertEquals(1, mob.getChildCount());

			// scheduleRequest makes the app ask the ad service again, so the changed setting
			// reaches the list; the test expects type 4 to clear the slot.
			AppHost.server().settings.setProperty("adType", "4");
			AdManager.getInstance().scheduleRequest();
			assertTrue(AppHost.runUntil(() -> mob.getChildCount() == 0, 20000));
		} finally {
			AppHost.server().settings.setProperty("adType", "1");
		}
	}
}
