/*
 * Exercises the main screen against the fake server from AppTestBase. Each test seeds a login and
 * server data, opens MainActivity and waits for asynchronous replies with waitFor, pause or
 * waitForToast. It then checks views, started intents, dialogs, toasts and the server's JSON
 * tables. User 1 has a bound consultant and user 2 has none, so the id passed to openMain picks
 * the case. Tests read the shared static AppConfig and the shared preferences to tell when loading
 * has finished.
 */
package com.renlaren.longfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaren.longfor.acticity.IntergalActivity;
import com.renlaren.longfor.acticity.MainActivity;
import com.renlaren.longfor.acticity.MessageActivity;
import com.renlaren.longfor.acticity.NewsActivity;
import com.renlaren.longfor.acticity.NewsDetailsActivity;
import com.renlaren.longfor.acticity.ProjectActivity;
import com.renlaren.longfor.acticity.SalesActivity;
import com.renlaren.longfor.utils.SharedPreferencesUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/** Logs user 1 (bound) or 2 (not bound) in, opens the main screen and waits for the user to load. */
	private MainActivity openMain(String userId) {
		// The phone number is the prefix plus the id, so user 1 logs in as 13800000001, the number
		// the first test expects back from the server.
		rememberLogin(userId, "1380000000" + userId, "123456");
		MainActivity main = open(MainActivity.class);
		// AppConfig.userInfo is filled from a server reply later; returning before its id matches
		// would let a test read an empty or previous user.
		waitFor(() -> userId.equals(AppConfig.userInfo.id));
		return main;
	}

	/**
	 * Scans the server's users table in order and returns the first match, or null when no user
	 * has this id, so chaining get(...) on an unknown id throws.
	 */
	private JsonObject user(String id) {
		for (JsonElement u : server.db().getAsJsonArray("users")) {
			if (id.equals(u.getAsJsonObject().get("id").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	private int score(String userId) {
		// Reads the score through the server itself rather than the screen, so it checks what was
		// stored.
		return server.call("getUserScore", "userId", userId).get("score").getAsInt();
	}

	private Dialog tapCall(MainActivity main) {
		tap(main, R.id.btn_phone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void assertStarted(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive launches in order; with no launch, null is compared with the class name and
		// the assertion fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void startsOnHomeAndLoadsUserEvaluationItemsAndConsultant() {
		MainActivity main = openMain("1");
		// A non-null consultant code marks the consultant fetch as done, and a non-empty item list
		// marks the evaluation items fetch.
		waitFor(() -> AppConfig.evaluation.salesInfo.code != null && !AppConfig.evaluation.evaluationItems.isEmpty());
		assertTrue(main.findViewById(R.id.rbtn_sign).isShown());
		assertEquals("13800000001", AppConfig.userInfo.mobilephone);
		assertEquals("1", AppConfig.userInfo.salesId);
		// Compares against the server table's size, so the check follows changes to the fixture.
		assertEquals(server.db().getAsJsonArray("evaluationItems").size(), AppConfig.evaluation.evaluationItems.size());
		assertEquals("王小明", AppConfig.evaluation.salesInfo.salesName);
		assertEquals("13900000001", AppConfig.evaluation.salesInfo.mobile);
	}

	@Test
	public void tabsSwitchTheFragments() {
		MainActivity main = openMain("1");
		waitFor(() -> AppConfig.evaluation.salesInfo.code != null);
		// views[i] belongs to tab index i: sign button on home (0), loan list (1), consultant name
		// (2), logout button on settings (3).
		int[] views = { R.id.rbtn_sign, R.id.nlist_loan, R.id.tx_sales_name, R.id.xbtn_logout };
		// Each pair is a radio button id and the index into views that must show after tapping it;
		// ending on maintab_01 also checks the return to the home fragment.
		int[][] tabs = { { R.id.maintab_02, 1 }, { R.id.maintab_04, 2 }, { R.id.maintab_05, 3 }, { R.id.maintab_01, 0 } };
		for (int[] tab : tabs) {
			tap(main, tab[0]);
			for (int i = 0; i < views.length; i++) {
				View v = main.findViewById(views[i]);
				// A view counts as shown only if it exists and isShown; the message names the tab
				// and view so a failure points at the pair.
				assertEquals("tab " + tab[1] + " view " + i, i == tab[1], v != null && v.isShown());
			}
			if (tab[1] == 2) {
				assertTrue(texts(main.findViewById(R.id.tab_content)).contains("王小明"));
			}
		}
		// A bound user's tab taps start no other activity, unlike the unbound case in the next
		// test.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void consultantTabOpensSalesWhileNotBound() {
		MainActivity main = openMain("2");
		tap(main, R.id.maintab_04);
		assertStarted(main, SalesActivity.class);
		// For user 2 the consultant tab stays unchecked, home stays on screen and the consultant
		// fragment is never inflated, so tx_sales_name is null.
		assertEquals(R.id.maintab_01, ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
		assertTrue(main.findViewById(R.id.rbtn_sign).isShown());
		assertNull(main.findViewById(R.id.tx_sales_name));
	}

	@Test
	public void callOffersBoundConsultantAndDials() throws InterruptedException {
		rememberLogin("1", "13800000001", "123456");
		MainActivity main;
		// The lock is released once open returns, so the server starts replying only after the
		// activity exists.
		synchronized (server) { // replies wait until the screen is up
			main = open(MainActivity.class);
		}
		// tap as soon as the user is known, before the consultant is fetched
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time instead of waitFor so it stops right after the
		// task that sets the user id; the 15-second bound fails the test instead of hanging.
		for (long end = System.currentTimeMillis() + 15000; !"1".equals(AppConfig.userInfo.id);) {
			assertTrue(System.currentTimeMillis() < end);
			// Sleeping while idle lets background HTTP threads post their replies to the looper.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
		tap(main, R.id.btn_phone);
		// The dialog only appears once the consultant reply arrives, hence a wait here rather than
		// tapCall's immediate check.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("名称：王小明", "电话：13900000001", "拨打", "取消")));
		// Confirming closes the dialog and must start an ACTION_CALL intent with a tel: URI of the
		// consultant's number.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertFalse(dialog.isShowing());
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void callForAConsultantWithoutCodeFetchesOnceAndSaysWhenOffline() {
		// Blanks the code of the first consultant in the sales table, the one loaded for user 1.
		JsonObject consultant = server.db().getAsJsonArray("sales").get(0).getAsJsonObject();
		consultant.addProperty("code", "");
		MainActivity main = openMain("1");
		// An empty code, unlike null, shows the consultant was fetched and simply has no code.
		waitFor(() -> "".equals(AppConfig.evaluation.salesInfo.code));
		tap(main, R.id.btn_phone);
		pause(500);
		consultant.addProperty("code", "LH1001"); // were it fetched again now, the dialog would pop up
		pause(500);
		assertNull(ShadowDialog.getLatestDialog());

		// Offline, the same tap must report the failed request by toast and still show no dialog.
		offline();
		tap(main, R.id.btn_phone);
		waitForToast("通信失败！");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void callOffersCompanyWhileNotBoundAndCancelCloses() {
		rememberLogin("2", "13800000002", "123456");
		launch(); // the splash keeps the company's name and number in the app config
		// Waits until the splash has stored a non-empty company name in the AppConfig preferences,
		// which the call dialog for an unbound user reads.
		waitFor(() -> !"".equals(SharedPreferencesUtils.getStringPreferences("AppConfig", "AppConfig.companyName")));
		MainActivity main = openMain("2");
		// User 2 has no consultant, so the dialog offers the company's name and number instead.
		Dialog dialog = tapCall(main);
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("名称：龙湖地产", "电话：4008001234")));
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A fresh dialog per tap; confirming this one dials the company number.
		tapCall(main).findViewById(R.id.confirm_btn).performClick();
		assertEquals("tel:4008001234", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void adsFillTheSliderAndATapOpensThatAdsPage() {
		MainActivity main = openMain("1");
		SliderLayout slider = (SliderLayout) main.findViewById(R.id.viewPager);
		// The casts rely on SliderLayout's first child being the ViewPager and its second the dot
		// row.
		ViewPager pager = (ViewPager) slider.getChildAt(0);
		waitFor(() -> pager.getAdapter().getCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) slider.getChildAt(1);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			// Three ads give three dots, with only the first drawn selected.
			assertEquals(i == 0 ? R.drawable.pic_dots_sel : R.drawable.pic_dots_nor,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		// smoothScroll false switches at once, so getCurrentSlider is the second ad when its view
		// is clicked.
		pager.setCurrentItem(1, false);
		slider.getCurrentSlider().getView().performClick();
		// follow starts the launched activity, whose web view must have loaded the second ad's
		// page.
		Activity details = follow(main);
		assertTrue(details instanceof NewsDetailsActivity);
		WebView web = (WebView) details.findViewById(R.id.webview);
		assertEquals("http://203.0.113.10/longfor/ad/2.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noAdsLeaveTheSliderEmpty() {
		// JsonObject.add replaces the existing ads member with an empty array; a fixed pause is
		// used since an empty result gives nothing to wait for.
		server.db().add("ads", new JsonArray());
		MainActivity main = openMain("1");
		pause(1000);
		SliderLayout slider = (SliderLayout) main.findViewById(R.id.viewPager);
		assertEquals(0, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void checkInAddsPoints() {
		MainActivity main = openMain("1");
		tap(main, R.id.rbtn_sign);
		waitForToast("签到成功！");
		// One check-in through the screen leaves a score of 105.
		assertEquals(105, score("1"));
	}

	@Test
	public void secondCheckInOfTheDayIsRefused() {
		// A check-in made directly on the server first, so the screen's tap is the day's second
		// one and the score stays at 105.
		server.call("checkin", "userId", "1");
		MainActivity main = openMain("1");
		tap(main, R.id.rbtn_sign);
		waitForToast("今天已经签到过了！");
		assertEquals(105, score("1"));
	}

	@Test
	public void badgeHidesOnResumeOnceAllAreRead() {
		rememberLogin("1", "13800000001", "123456");
		// Built through a controller instead of open so the same instance can be paused and
		// resumed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View badge = c.get().findViewById(R.id.iv_msg);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// Each message detail is fetched on the server side, not through the UI, so only the
		// resume can refresh the badge.
		for (JsonElement m : server.db().getAsJsonArray("messages")) {
			server.call("getMessageDetail", "messageId", m.getAsJsonObject().get("rowId").getAsString());
		}
		// pause then resume runs onResume again, where the badge must disappear once nothing is
		// unread.
		c.pause().resume();
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void homeLinksOpenTheirScreens() {
		MainActivity main = openMain("1");
		// Each tap is checked against the next queued intent; the expected pairs are rbtn_news
		// with ProjectActivity and rbtn_project with NewsActivity.
		tap(main, R.id.ibtn_message);
		assertStarted(main, MessageActivity.class);
		tap(main, R.id.rbtn_news);
		assertStarted(main, ProjectActivity.class);
		tap(main, R.id.rbtn_project);
		assertStarted(main, NewsActivity.class);
		tap(main, R.id.rbtn_intergal);
		assertStarted(main, IntergalActivity.class);
	}

	@Test
	public void pushBindSavesIdsAndUploadsThemForTheUser() {
		openMain("1");
		// AppConfig.isupload turns true once the server has taken the push ids.
		waitFor(() -> AppConfig.isupload);
		// The bound push ids are kept in the message preferences and must match what the server
		// stored on user 1.
		String pushUser = SharedPreferencesUtils.getStringPreferences("message", "message.userid");
		String channel = SharedPreferencesUtils.getStringPreferences("message", "message.channelid");
		assertFalse(pushUser.isEmpty());
		assertFalse(channel.isEmpty());
		assertTrue(SharedPreferencesUtils.getBooleanPreferences("message", "message.ispush", false));
		assertEquals(pushUser, user("1").get("pushUserId").getAsString());
		assertEquals(channel, user("1").get("channelId").getAsString());
	}

	@Test
	public void withPushOffMainScreenUploadsTheSavedIds() {
		// With push switched off and ids saved beforehand, the main screen must upload those saved
		// ids and leave the flag false.
		SharedPreferencesUtils.setBooleanPreferences("message", "message.ispush", false);
		SharedPreferencesUtils.setStringPreferences("message", "message.userid", "111222333");
		SharedPreferencesUtils.setStringPreferences("message", "message.channelid", "444555666");
		openMain("1");
		waitFor(() -> AppConfig.isupload);
		assertEquals("111222333", user("1").get("pushUserId").getAsString());
		assertEquals("444555666", user("1").get("channelId").getAsString());
		assertFalse(SharedPreferencesUtils.getBooleanPreferences("message", "message.ispush", true));
	}

	@Test
	public void failedPushBindKeepsTheSavedIdsAndARefusedUploadIsTriedAgain() {
		rememberLogin("1", "13800000001", "123456");
		SharedPreferencesUtils.setStringPreferences("message", "message.userid", "111222333");
		Context app = RuntimeEnvironment.getApplication();
		// The intent carries the push receive action and an onBind method; it is copied per
		// broadcast, so each one gets its own extras.
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
				.putExtra("method", "onBind").putExtra("userId", "").putExtra("channelId", "");
		// A nonzero errorCode makes the bind a failure: the saved id must stay and nothing is
		// uploaded to user 1.
		app.sendBroadcast(new Intent(bind).putExtra("errorCode", 30607));
		pause(500);
		assertEquals("111222333", SharedPreferencesUtils.getStringPreferences("message", "message.userid"));
		assertFalse(user("1").has("pushUserId"));

		rememberLogin("9", "13800000009", "123456"); // a user the server doesn't know refuses the upload
		// A successful bind stores the new ids even though the server refuses the upload for user
		// 9, and isupload stays false.
		app.sendBroadcast(new Intent(bind).putExtra("userId", "777").putExtra("channelId", "888"));
		pause(500);
		assertEquals("777", SharedPreferencesUtils.getStringPreferences("message", "message.userid"));
		assertFalse(AppConfig.isupload);
	}

	@Test
	public void firstBackPressAsksForASecond() {
		MainActivity main = openMain("1");
		// A single back key-down must only show the toast and leave the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
