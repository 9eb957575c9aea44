package com.app.hero.ui.lenovo;

import static com.app.hero.ui.lenovo.RecordListTest.enter;
import static com.app.hero.ui.lenovo.RecordListTest.open;
import static com.app.hero.ui.lenovo.RecordListTest.take;
import static com.app.hero.ui.lenovo.RecordListTest.text;
import static com.app.hero.ui.lenovo.RecordListTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.hero.model.TrackInfo;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.pay.NetworkManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.ShareService;

/** Entering a take in the contest from My records, through the region, the sign-in and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
	/** Taps the row's share icon; the contest flow (region, sign-in as user, share button) when it opens. */
	static ShareWeiboActivity enterContest(MyRecordSongActivity list, int row, int region, String user) throws Exception {
		// Pressing shareToWeiboButton starts the post but does not wait for it; callers follow
		// with settles or runUntil.
		ShareWeiboActivity share = signIn(list, row, region, user);
		share.findViewById(R.id.shareToWeiboButton).performClick();
		return share;
	}

	/** The contest flow up to the share screen, its boxes as shown. */
	static ShareWeiboActivity signIn(MyRecordSongActivity list, int row, int region, String user) throws Exception {
		tick();
		list.getListView().getChildAt(row).findViewById(R.id.shareWeiboLinearLayout).performClick();
		// Robolectric does not open screens on its own: each screen the app asks for is taken from
		// nextStarted and built here.
		PlayingAreaActivity area = Robolectric.buildActivity(PlayingAreaActivity.class, AppHost.nextStarted()).setup().get();
		tick();
		area.findViewById(region).performClick();
		AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class, AppHost.nextStarted()).setup().get();
		ShadowWebView web = shadowOf(auth.webView);
		// The page URL appears only once the app has fetched it, so the looper runs until the
		// WebView has loaded something.
		assertTrue(AppHost.runUntil(() -> web.getLastLoadedUrl() != null, 10000));
		// The test is the browser: the sign-in page's form, filled in with the user, answers with the callback.
		URL page = new URL(web.getLastLoadedUrl());
		String form;
		try (InputStream in = page.openStream()) {
			form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Each regex replaces the whole page with one captured group. If the attribute is missing,
		// the page text comes back unchanged; if it repeats, the greedy prefix picks the last one.
		String action = form.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1");
		String token = form.replaceAll("(?s).*name=\"oauth_token\" value=\"([^\"]*)\".*", "$1");
		HttpURLConnection c = (HttpURLConnection) new URL(page, action + "?oauth_token=" + token + "&user=" + URLEncoder.encode(user, "UTF-8")).openConnection();
		// Redirects are not followed so the callback URL in Location can be handed to the WebView
		// client, as if the WebView were about to open it.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		web.getWebViewClient().onPageStarted(auth.webView, c.getHeaderField("Location"), null);
		ShareWeiboActivity share = Robolectric.buildActivity(ShareWeiboActivity.class, AppHost.nextStarted()).setup().get();
		tick();
		return share;
	}

	/** Enters the take at row up with its upload held, then the take at row wait, which queues behind it; lets the upload go. */
	static void queueBehind(MyRecordSongActivity list, int up, int wait, TrackInfo waiting, int region, String user) throws Exception {
		// A fresh latch holds the first take's upload, so the second entry finds the queue busy
		// and is put into state 2.
		ShareService.gate = new CountDownLatch(1);
		try {
			enterContest(list, up, region, user);
			enterContest(list, wait, region, user);
			assertTrue(AppHost.runUntil(() -> RecordManager.getInstance().getCurrRecordState(waiting.getRecordName()) == 2, 10000));
			assertEquals("等待分享", text(list, wait, R.id.shareTip));
		} finally {
			// Released in finally so a failed assertion cannot leave the share service blocked for
			// later tests.
			ShareService.gate.countDown();
		}
	}

	/** Back on the contest song list asks before leaving and the list stays; back on a question closes it and
	 * gives its listener the "other" result. */
	@Test
	public void backOnTheSongListAsksAndBackOnTheQuestionAnswers() throws Exception {
		AppHost.enterApp();
		PkSongActivity songs = Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup().get();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) songs.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(songs.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ArrayList<Integer> results = new ArrayList<>();
		// A separate ConfirmDialog whose listener records every result, used to check what back
		// does on a question.
		ConfirmDialog question = new ConfirmDialog(songs, results::add);
		question.setMessage("?");
		question.show();
		ShellUpdateTest.back(question);
		assertFalse(question.isShowing());
		// A single RESULT_OTHER shows that back both closed the dialog and reported exactly once.
		assertEquals(Arrays.asList(ConfirmDialog.RESULT_OTHER), results);
	}

	/** Waits for the share's toast and the take's share state, with the queue free. */
	static void settles(TrackInfo t, String toast, int state) throws InterruptedException {
		// The runUntil result is not asserted; if it times out, the two assertions below report
		// whether the toast or the state is wrong.
		AppHost.runUntil(() -> toast.equals(AppHost.lastToast()) && !RecordManager.getInstance().isUPLoading(), 30000);
		assertEquals(toast, AppHost.lastToast());
		assertEquals(state, RecordManager.getInstance().getCurrRecordState(t.getRecordName()));
	}

	@Test
	public void takeEnteredInTheContestEndsEntered() throws Exception {
		enter();
		TrackInfo t = take("1001", "小星星", 85, 0, true);
		MyRecordSongActivity list = open(1);
		// A nanoTime suffix gives each test its own user, so posts and follows that other tests
		// left in the shared ShareService are filtered out.
		String user = "singer" + System.nanoTime();
		ShareWeiboActivity share = signIn(list, 0, R.id.wuhanBtn, user);
		// Left unticked, so the follows checked at the end hold only ksong_official and not the
		// second account.
		share.lenovoCheckBox.setChecked(false);
		share.findViewById(R.id.shareToWeiboButton).performClick();
		String content = ((TextView) share.findViewById(R.id.content)).getText().toString();
		// The post text must carry the region picked on the area screen, the score and the song
		// title.
		assertTrue(content, content.contains("#武汉赛区#") && content.contains("85分") && content.contains("《小星星》"));
		settles(t, "发布成功", 3);
		assertEquals("已参赛", text(list, 0, R.id.shareTip));
		String singId = RecordManager.getInstance().getRecordOfListByRecordName(t.getRecordName()).getSingId();
		Map<String, Object> stored = ShareService.takes.get(singId);
		assertEquals("小星星", stored.get("songName"));
		// The service stores songId as a number, 1001, although take was given the string "1001".
		assertEquals(1001, stored.get("songId"));
		assertTrue(((byte[]) stored.get("mp3")).length > 1000);
		Map<String, String> entry = ShareService.entries.get(ShareService.entries.size() - 1);
		// User, song, score and region are joined with '|' so one comparison checks all four; the
		// last entry is used because entries from earlier tests may remain.
		assertEquals(user + "|小星星|85|武汉赛区", entry.get("weibo_username") + "|" + entry.get("gequ") + "|" + entry.get("fenshu") + "|" + entry.get("saiqu"));
		assertTrue(entry.get("mp3url").endsWith("/mp3/" + singId + ".mp3"));
		String[] post = ShareService.posts.stream().filter(p -> p[0].equals(user)).findFirst().get();
		// The post starts with the share screen's text and adds a contest.example link; its id,
		// post[2], must match the weiboId stored with the take.
		assertTrue(post[1].startsWith(content) && post[1].contains("contest.example"));
		assertEquals(post[2], stored.get("weiboId"));
		assertEquals(Arrays.asList(user + ">ksong_official"), ShareService.follows.stream().filter(f -> f.startsWith(user + ">")).collect(Collectors.toList()));
	}

	@Test
	public void cancelReturnsAWaitingTakeToNotShared() throws Exception {
		enter();
		TrackInfo t = take("1001", "小星星", 85, 0, true);
		MyRecordSongActivity list = open(1);
		// Puts the take straight into state 2 (waiting) through RecordManager with no upload, so
		// cancelling can be tested on its own.
		RecordManager.getInstance().updateDBAndListShareStateByRecordName("1001", t.getRecordName(), "at", "as", "1", 3, 2, "text", 1, 1, "武汉赛区");
		assertEquals("等待分享", text(list, 0, R.id.shareTip));
		TextView badge = list.findViewById(R.id.my_record_tip);
		assertEquals("1", badge.getText().toString());
		tick();
		list.getListView().getChildAt(0).findViewById(R.id.shareWeiboLinearLayout).performClick();
		((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		tick();
		assertEquals(0, RecordManager.getInstance().getCurrRecordState(t.getRecordName()));
		assertEquals(0, RecordManager.getInstance().getOnOrWaitShareOverRecordSize());
		assertEquals(android.view.View.VISIBLE, list.getListView().getChildAt(0).findViewById(R.id.shareWeibo).getVisibility());
		assertEquals(android.view.View.GONE, badge.getVisibility());
	}

	@Test
	public void whileTheContestIsOverTheEndedDialogLeadsToMoreSongs() throws Exception {
		enter();
		take("1001", "小星星", 85, 0, true);
		MyRecordSongActivity list = open(1);
		// A global flag, reset in finally so later tests see the contest as running.
		AppHelper.isContestOver = true;
		try {
			tick();
			list.getListView().getChildAt(0).findViewById(R.id.shareWeiboLinearLayout).performClick();
			RecordListTest.button(R.id.button_yes);
		} finally {
			AppHelper.isContestOver = false;
		}
		Intent next = AppHost.nextStarted();
		assertEquals(MorePkSongActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void aTakeBelowSixtyIsNotEntered() throws Exception {
		enter();
		// 59 is one point below the 60 named in the dialog's message.
		take("1001", "小星星", 59, 0, true);
		MyRecordSongActivity list = open(1);
		tick();
		list.getListView().getChildAt(0).findViewById(R.id.shareWeiboLinearLayout).performClick();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("参赛歌曲需演唱完整且得分不低于60分", message.getText().toString());
		assertNull(AppHost.nextStarted());
	}

	/** A repeated post is refused, the take is not shared, and the take waiting behind it uploads by itself. */
	@Test
	public void aRepeatedPostIsRefusedAndTheTakeIsNotShared() throws Exception {
		enter();
		// Three takes, two of them the same song and score. The calls below treat row 2 as first,
		// row 1 as again and row 0 as other, which the state checks on each confirm.
		TrackInfo first = take("1001", "小星星", 85, 120000, true);
		TrackInfo again = take("1001", "小星星", 85, 60000, true);
		TrackInfo other = take("1002", "两只老虎", 85, 0, true);
		MyRecordSongActivity list = open(3);
		String user = "singer" + System.nanoTime();
		enterContest(list, 2, R.id.countyBtn, user);
		settles(first, "发布成功", 3);
		queueBehind(list, 1, 0, other, R.id.countyBtn, user);
		AppHost.runUntil(() -> "不要贪心哦，类似内容的微博发一条就够啦".equals(AppHost.lastToast()), 30000);
		assertEquals(0, RecordManager.getInstance().getCurrRecordState(again.getRecordName()));
		settles(other, "发布成功", 3);
		// Exactly one 《小星星》 post exists for this user, so the refused repeat left nothing in
		// ShareService.posts.
		assertEquals(1, ShareService.posts.stream().filter(p -> p[0].equals(user) && p[1].contains("《小星星》")).count());
	}

	/** The take waiting behind a failed upload uploads by itself. */
	@Test
	public void aFailedUploadStartsTheWaitingTake() throws Exception {
		enter();
		// Only this take is made with false as its last argument, and its upload is the one that
		// fails.
		TrackInfo broken = take("1003", "欢乐颂", 90, 60000, false);
		TrackInfo next = take("1001", "小星星", 85, 0, true);
		MyRecordSongActivity list = open(2);
		queueBehind(list, 1, 0, next, R.id.nanJinBtn, "singer" + System.nanoTime());
		AppHost.runUntil(() -> "发布失败".equals(AppHost.lastToast()), 30000);
		// A failed upload puts the take back to state 0, as a refused one does.
		assertEquals(0, RecordManager.getInstance().getCurrRecordState(broken.getRecordName()));
		settles(next, "发布成功", 3);
	}

	@Test
	public void contestReplyEndsWhereTheServersReplyEnds() throws Exception {
		AppHost.prepare();
		// The whole reply is compared as one string, so any extra text after the server's JSON
		// fails the test.
		assertEquals("{\"number\":\"100001\",\"msg\":\"bad entry\"}",
				new NetworkManager().sendGetOfLenovo("http://contest.example/musicdoer/api.php/public/public_kgedaren?fenshu=0"));
	}
}
