/*
 * Drives the screens reached from the main screen: the house list, consultant choice and rating,
 * complaints, feedback, about, version check and the push switch. It also covers the RollViewPager
 * widget, the push receiver, the WXEntryActivity callback and ResponseHandler's progress dialog,
 * all against the fake server from AppTestBase. The main helper waits until the user, all three
 * evaluation items and, for a bound user, the consultant have loaded, so every tab is fully
 * filled. Tests change server tables before or between screen loads and read rows, dialogs, toasts
 * and tables back. Timed widget behaviour is driven with advance() on the scheduler and hand-built
 * MotionEvents.
 */
package com.renlaren.longfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.renlaren.longfor.acticity.AboutUsActivity;
import com.renlaren.longfor.acticity.ComplaintActivity;
import com.renlaren.longfor.acticity.FeedBackActivity;
import com.renlaren.longfor.acticity.MainActivity;
import com.renlaren.longfor.acticity.MessageActivity;
import com.renlaren.longfor.acticity.SalesActivity;
import com.renlaren.longfor.custom.RollViewPager;
import com.renlaren.longfor.utils.CustomDialog;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.ResponseHandler;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.renlaren.longfor.wxapi.WXEntryActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreScreensTest extends AppTestBase {

	/** The main screen of this user, once its user, evaluation items and bound consultant are in. */
	private MainActivity main(String id) {
		rememberLogin(id, "1380000000" + id, "123456");
		MainActivity main = open(MainActivity.class);
		// User 2 has no consultant, so the consultant check is skipped for it; 3 is the size of
		// the fixture's evaluationItems table.
		waitFor(() -> id.equals(AppConfig.userInfo.id) && AppConfig.evaluation.evaluationItems.size() == 3
				&& ("2".equals(id) || AppConfig.evaluation.salesInfo.code != null));
		return main;
	}

	/** User 1's main screen on this tab. */
	private MainActivity tab(int id) {
		MainActivity main = main("1");
		tap(main, id);
		return main;
	}

	private JsonArray table(String name) {
		return server.db().getAsJsonArray(name);
	}

	/** Adds a copy of user 1's first house with these fields changed. */
	private void addHouse(String... keyValues) {
		// deepCopy keeps the first row unchanged; the copy keeps that row's owner, so the house
		// belongs to user 1. Arguments are key, value pairs, e.g. addHouse("houseName", "X") adds
		// row 0 with houseName X; an odd count throws ArrayIndexOutOfBoundsException.
		JsonObject h = table("houses").get(0).getAsJsonObject().deepCopy();
		for (int i = 0; i < keyValues.length; i += 2) {
			h.addProperty(keyValues[i], keyValues[i + 1]);
		}
		table("houses").add(h);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CustomDialog customDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// instanceof is false for null, so a missing dialog fails the assertion rather than
		// throwing.
		assertTrue(d instanceof CustomDialog && d.isShowing());
		return (CustomDialog) d;
	}

	/** Waits until the view shows the image loaded from this url. */
	private void waitForImage(ImageView iv, String url) {
		waitFor(() -> {
			// The drawable's bitmap must be the very object cached for this url, so a placeholder
			// or another image does not count.
			List<Bitmap> got = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			Drawable d = iv.getDrawable();
			return !got.isEmpty() && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == got.get(0);
		});
	}

	/** The texts of all rows, on screen or scrolled off. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no convertView builds a fresh row for each position, so rows scrolled
			// off screen are included too.
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static void pullDown(View list) {
		// Touches down at y 5, moves in 20-pixel steps from 25 to 405 (20 moves) and lifts at 405,
		// a 400-pixel pull.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 25; y <= 405; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 405, 0));
	}

	@Test
	public void myHouseListsLoansAndPullDownRefreshes() {
		addHouse("houseName", "滨江 9栋", "loanBank", "工商银行", "loanState", "1");
		MainActivity main = tab(R.id.maintab_02);
		ListView list = main.findViewById(R.id.nlist_loan);
		waitFor(() -> rows(list).contains("滨江 9栋"));
		assertTrue(rows(list).containsAll(List.of("春江郦城 3栋1单元1502", "中国建设银行", "120万元", "2015-03-08 15:00:00",
				"2016-06-30 09:00:00", "审批中", "招商银行", "下款结束", "工商银行", "已提交")));
		// The empty-list picture must be hidden once rows are shown.
		assertEquals(View.GONE, main.findViewById(R.id.iv_none).getVisibility());
		// Added after the first load, so only the pull-down refresh can bring this house in.
		addHouse("houseName", "新房 1号");
		pullDown(list);
		waitFor(() -> rows(list).contains("新房 1号"));
	}

	@Test
	public void myHouseShowsNoneForUserWithoutHouses() {
		MainActivity main = main("2");
		tap(main, R.id.maintab_02);
		waitFor(() -> main.findViewById(R.id.iv_none).isShown());
		assertTrue(rows(main.findViewById(R.id.nlist_loan)).isEmpty());
	}

	@Test
	public void unboundUserChoosesConsultantAndMainShowsConsultantTab() {
		MainActivity main = main("2");
		tap(main, R.id.maintab_04);
		// The consultant tab starts SalesActivity for a result with request code 100; that intent
		// is then opened as a real activity.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SalesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);
		Activity sales = openIntent(started.intent);
		ListView list = sales.findViewById(R.id.list_sales);
		waitFor(() -> texts(list).contains("刘芳"));
		assertTrue(texts(list).containsAll(List.of("王小明", "刘芳", "陈刚", "擅长别墅及改善型住宅置业咨询。")));
		waitForImage(list.getChildAt(2).findViewById(R.id.iv_head), "http://203.0.113.10/app/images/head2.png");

		// Chooses the list item at position 2 with id 2; the confirm dialog asks before binding.
		list.performItemClick(list.getChildAt(2), 2, 2);
		CustomDialog ask = customDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定选择该销售顾问吗？"));
		ask.findViewById(R.id.confirm_btn).performClick();
		// After confirming, the sales screen finishes with RESULT_OK and the server now holds
		// salesId 2 and bindingSalesState 0 for user 2.
		waitFor(sales::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sales).getResultCode());
		JsonObject user = server.call("getUser", "userId", "2").getAsJsonObject("userInfo");
		assertEquals("2", user.get("salesId").getAsString());
		assertEquals("0", user.get("bindingSalesState").getAsString());

		// receiveResult hands the result back to the main screen, which must then load the chosen
		// consultant and stay on the consultant tab.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> "刘芳".equals(text(main, R.id.tx_sales_name)));
		assertEquals(View.GONE, main.findViewById(R.id.llt_none).getVisibility());
		assertEquals(R.id.maintab_04, ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
	}

	@Test
	public void myConsultantShowsConsultantAndRatingSendsEvaluation() {
		MainActivity main = tab(R.id.maintab_04);
		assertTrue(texts(main.getWindow().getDecorView()).containsAll(List.of("王小明", "工号：LH1001", "13900000001",
				"从业五年，熟悉春江郦城各户型，服务热情周到。", "服务态度：", "专业能力：", "响应速度：", "评论")));
		waitForImage(main.findViewById(R.id.iv_sales_head), "http://203.0.113.10/longfor/images/head1.png");
		LinearLayout rows = main.findViewById(R.id.llt_score);
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			((RatingBar) rows.getChildAt(i).findViewById(R.id.rating)).setRating(i + 3);
		}
		tap(main, R.id.btn_comments);
		waitForToast("你的评论发送成功！");
		assertEquals("已评论", text(main, R.id.btn_comments));
		assertEquals(3, table("evaluations").size());
		for (JsonElement e : table("evaluations")) { // item i+1 got i+3 stars, sent doubled, from user 1 on consultant 1
			JsonObject o = e.getAsJsonObject();
			assertEquals("11", o.get("evaluationUserId").getAsString() + o.get("salesId").getAsString());
			// Worked case: item 2 sat in row 1 with 4 stars and must be stored as (2 + 2) * 2 = 8.
			assertEquals((o.get("evaluationItemId").getAsInt() + 2) * 2, o.get("evaluationScore").getAsInt());
		}
		// Waits until the screen has reloaded with evaluationFlag 1 and rebuilt the three rows as
		// read-only bars.
		waitFor(() -> AppConfig.evaluation.evaluationFlag == 1 && rows.getChildCount() == 3
				&& ((RatingBar) rows.getChildAt(0).findViewById(R.id.rating)).isIndicator());
		for (int i = 0; i < 3; i++) {
			RatingBar bar = rows.getChildAt(i).findViewById(R.id.rating);
			assertTrue(bar.isIndicator());
			assertEquals(i + 3, bar.getRating(), 0);
		}
	}

	@Test
	public void alreadyRatedUserSeesReadOnlyStarsAndSendsNothing() {
		for (int item = 1; item <= 3; item++) {
			// Three stored ratings of 6 for user 1 on consultant 1; each must show as 3 stars,
			// half the stored score.
			table("evaluations").add(JsonParser.parseString("{evaluationUserId:'1',salesId:'1',evaluationItemId:'" + item
					+ "',evaluationScore:6,evaluationTime:'2015-06-01 10:00:00'}"));
		}
		MainActivity main = tab(R.id.maintab_04);
		assertEquals("已评论", text(main, R.id.btn_comments));
		LinearLayout rows = main.findViewById(R.id.llt_score);
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			RatingBar bar = rows.getChildAt(i).findViewById(R.id.rating);
			assertTrue(bar.isIndicator());
			assertEquals(3, bar.getRating(), 0);
		}
		server.db().add("evaluations", new JsonArray()); // were a rating sent now, the server would take it
		tap(main, R.id.btn_comments);
		assertEquals("您已经评论过了！", ShadowToast.getTextOfLatestToast());
		// The refusal toast is immediate, but a stray request would be asynchronous, hence the
		// pause before reading the table.
		pause(1000);
		assertEquals(0, table("evaluations").size());
	}

	@Test
	public void noEvaluationItemsAreFetchedOnceAndShowNoRatings() {
		// The original items are kept so they can be put back after the screen's first fetch.
		JsonArray items = table("evaluationItems");
		server.db().add("evaluationItems", new JsonArray());
		rememberLogin("1", "13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		waitFor(() -> "1".equals(AppConfig.userInfo.id) && AppConfig.evaluation.salesInfo.code != null);
		tap(main, R.id.maintab_04);
		pause(500);
		server.db().add("evaluationItems", items); // were they fetched again now, the ratings would show
		pause(500);
		// No rating rows appear even though the items are back on the server.
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.llt_score)).getChildCount());
	}

	@Test
	public void ratingSentWithoutNetworkSaysSo() {
		MainActivity main = tab(R.id.maintab_04);
		offline();
		tap(main, R.id.btn_comments);
		waitForToast("通信失败！");
		// After the failed send the button keeps its original text.
		assertEquals("评论", text(main, R.id.btn_comments));
	}

	@Test
	public void callConsultantAsksThenDials() {
		MainActivity main = tab(R.id.maintab_04);
		tap(main, R.id.btn_tel);
		CustomDialog ask = customDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).containsAll(List.of("名称：王小明", "电话：13900000001", "拨打")));
		ask.findViewById(R.id.confirm_btn).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void complaintIsSentWithUserAndConsultant() {
		MainActivity main = tab(R.id.maintab_04);
		tap(main, R.id.btn_write);
		Activity complaint = follow(main);
		assertTrue(complaint instanceof ComplaintActivity);
		type(complaint, R.id.edt_content, "顾问不接电话");
		tap(complaint, R.id.btn_send);
		waitForToast("投诉成功！");
		assertTrue(complaint.isFinishing());
		JsonObject c = table("complaints").get(0).getAsJsonObject();
		assertEquals("1", c.get("userId").getAsString());
		assertEquals("1", c.get("salesId").getAsString());
		assertEquals("顾问不接电话", c.get("content").getAsString());
	}

	@Test
	public void emptyComplaintIsRefused() {
		rememberLogin("1", "13800000001", "123456");
		Activity complaint = open(ComplaintActivity.class);
		// Whitespace alone counts as empty: the toast appears at once, the screen stays open and,
		// after a pause, no complaint is stored.
		type(complaint, R.id.edt_content, "   ");
		tap(complaint, R.id.btn_send);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(complaint.isFinishing());
		pause(500);
		assertEquals(0, table("complaints").size());
	}

	@Test
	public void feedbackFromSettingsIsSent() {
		MainActivity main = tab(R.id.maintab_05);
		tap(main, R.id.xbtn_feedback);
		Activity feedback = follow(main);
		assertTrue(feedback instanceof FeedBackActivity);
		assertEquals("意见反馈", text(feedback, R.id.tx_title));
		type(feedback, R.id.edt_content, "希望增加看房预约");
		tap(feedback, R.id.btn_send);
		waitForToast("反馈成功！");
		assertTrue(feedback.isFinishing());
		JsonObject f = table("feedbacks").get(0).getAsJsonObject();
		assertEquals("1", f.get("userId").getAsString());
		assertEquals("希望增加看房预约", f.get("content").getAsString());
	}

	@Test
	public void aboutFromSettingsShowsAboutPage() {
		MainActivity main = tab(R.id.maintab_05);
		tap(main, R.id.xbtn_about);
		Activity about = follow(main);
		assertTrue(about instanceof AboutUsActivity);
		assertEquals("关于我们", text(about, R.id.tx_title));
		// The about text must end with the same version string the settings row shows.
		assertTrue(text(about, R.id.tx_content).endsWith("当前版本1.0"));
	}

	@Test
	public void versionRowReportsNoUpdateThenOffersNewerVersion() {
		MainActivity main = tab(R.id.maintab_05);
		assertEquals("当前版本1.0", text(main, R.id.xbtn_ver));
		tap(main, R.id.xbtn_ver);
		waitForToast("没有更新");
		// A no-update reply shows only a toast, never an alert.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		JsonObject v = server.db().getAsJsonObject("latestVersion");
		// Raising versionCode to 2 makes the server report a newer version, so the next tap must
		// show the update alert with the new name and log.
		v.addProperty("versionCode", 2);
		v.addProperty("versionName", "1.1");
		v.addProperty("updateLog", "修复问题。");
		tap(main, R.id.xbtn_ver);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(update).getTitle().toString());
		assertEquals("修复问题。", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// advance(0) runs the tasks the button click posted before the started intent is read.
		advance(0);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://203.0.113.10/longfor/download/app-1.0.apk", download.getDataString());
	}

	private static boolean isPush() {
		// Defaults to true when the preference has never been written.
		return SharedPreferencesUtils.getBooleanPreferences("message", "message.ispush", true);
	}

	@Test
	public void pushCheckBoxStopsAndStartsPush() {
		MainActivity main = main("1");
		// Waits until the main screen's push setup has stored true, so the box starts checked.
		waitFor(() -> SharedPreferencesUtils.getBooleanPreferences("message", "message.ispush"));
		tap(main, R.id.maintab_05);
		assertTrue(((CheckBox) main.findViewById(R.id.check_push)).isChecked());
		// Setting the box's initial state must not raise the switched-on toast.
		assertFalse(ShadowToast.showedToast("推送已开启！"));
		tap(main, R.id.check_push);
		assertEquals("推送已关闭！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !isPush());
		tap(main, R.id.check_push);
		assertEquals("推送已开启！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> isPush());
	}

	@Test
	public void pushTurnedOffStaysOffWhenAppStarts() {
		SharedPreferencesUtils.setBooleanPreferences("message", "message.ispush", false);
		MainActivity main = tab(R.id.maintab_05);
		assertFalse(((CheckBox) main.findViewById(R.id.check_push)).isChecked());
		// With push off at start no bind happens, so no push user id is saved and the flag stays
		// false.
		assertEquals("", SharedPreferencesUtils.getStringPreferences("message", "message.userid"));
		assertFalse(isPush());
	}

	@Test
	public void tappedPushNotificationOpensMessages() {
		Context app = RuntimeEnvironment.getApplication();
		// A notification-clicked broadcast; the receiver starts MessageActivity from the
		// application, which the platform only allows with FLAG_ACTIVITY_NEW_TASK.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
				.putExtra("method", "onNotificationClicked").putExtra("title", "新消息").putExtra("description", "有新消息"));
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one-element array keeps the
		// first non-null one for the checks below.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MessageActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void weChatCallbackStartsAndCloses() {
		// The WeChat callback activity must finish during its own setup.
		assertTrue(openIntent(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				WXEntryActivity.class.getName())).isFinishing());
	}

	/** A rolling pager of three pictures, 300 x 200, with its three dots below it. */
	private RollViewPager rollViewPager(LinearLayout dots) {
		// A plain host activity; the pager is 300 x 200 so drags have room, and its dots are added
		// to the caller's layout before setDots.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(host);
		for (int i = 0; i < 3; i++) {
			dots.addView(new ImageView(host));
		}
		RollViewPager pager = new RollViewPager(host);
		root.addView(pager, new LinearLayout.LayoutParams(300, 200));
		root.addView(dots);
		host.setContentView(root);
		pager.setDots(dots);
		pager.setResImageIds(new int[] { R.drawable.pic_news, R.drawable.pic_message, R.drawable.pic_zixun });
		pager.startRoll();
		// Lets the tasks posted by startRoll run before the test measures time from here.
		advance(100);
		return pager;
	}

	@Test
	public void rollViewPagerPagesEvery3500msAndMarksCurrentDot() {
		LinearLayout dots = new LinearLayout(RuntimeEnvironment.getApplication());
		RollViewPager pager = rollViewPager(dots);
		// The first item need not be 0, so dot checks use the item modulo 3.
		int first = pager.getCurrentItem();
		assertDots(dots, first % 3);
		// 3300 ms and then 200 ms more bracket the 3500 ms period: no page change at the first
		// check, one step at the second.
		advance(3300);
		assertEquals(first, pager.getCurrentItem());
		advance(200);
		assertEquals(first + 1, pager.getCurrentItem());
		assertDots(dots, (first + 1) % 3);
		advance(3500);
		assertEquals(first + 2, pager.getCurrentItem());
		assertDots(dots, (first + 2) % 3);
	}

	@Test
	public void rollViewPagerTellsATapFromASwipe() throws Exception {
		RollViewPager pager = rollViewPager(new LinearLayout(RuntimeEnvironment.getApplication()));
		// The callback interface is found by name and set by reflection; a dynamic proxy records
		// the position passed to each click.
		Class<?> callback = Class.forName(RollViewPager.class.getName() + "$OnPagerClickCallback");
		List<Integer> clicks = new ArrayList<Integer>();
		RollViewPager.class.getMethod("setPagerCallback", callback).invoke(pager, Proxy.newProxyInstance(
				callback.getClassLoader(), new Class<?>[] { callback }, (proxy, m, args) -> clicks.add((Integer) args[0])));
		int first = pager.getCurrentItem();
		// A 200-pixel drag to the left must turn to the next page without a click, while a drag
		// that stays at one x counts as a tap on the current page.
		drag(pager, 250, 50);
		advance(1000);
		assertEquals(List.of(), clicks);
		assertEquals(first + 1, pager.getCurrentItem());
		drag(pager, 150, 150);
		assertEquals(List.of(first + 1), clicks);
	}

	@Test
	public void progressDialogOfAHandlerUsedAgainAfterACancelStillCloses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ResponseHandler handler = new ResponseHandler(a, "加载中");
		String url = "http://203.0.113.10/longfor/service/getAppConfig.action";
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtils.getClient().getThreadPool();
		// While the lock is held the server cannot reply; the dialog is cancelled and the pool
		// drained before the lock is released.
		synchronized (server) { // no reply until the first request is cancelled with its dialog
			HttpUtils.post(a, url, new RequestParams(), handler);
			waitFor(() -> handler.progressDialog != null);
			handler.progressDialog.cancel();
			waitFor(() -> pool.getActiveCount() == 0);
		}
		// The first request's dialog is remembered so the wait can tell when the second request
		// opens its own.
		Dialog first = ShadowDialog.getLatestDialog();
		HttpUtils.post(a, url, new RequestParams(), handler);
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		Dialog second = ShadowDialog.getLatestDialog();
		// The second request is answered, and its dialog must close even though the handler's
		// earlier dialog was cancelled.
		waitFor(() -> !second.isShowing());
	}

	/** A finger put down at x0 on the pager, moved to x1 over ten frames, lifted. */
	private void drag(View v, float x0, float x1) {
		// Every event shares one down time; each move comes 16 ms later, at x interpolated in ten
		// steps, e.g. drag(250, 50) is at x 150 on step 5; y stays at 100, inside the 200-pixel
		// height.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, 100, 0));
		for (int i = 1; i <= 10; i++) {
			advance(16);
			float x = x0 + (x1 - x0) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, 100, 0));
	}

	private static void assertDots(LinearLayout dots, int selected) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			Drawable bg = dots.getChildAt(i).getBackground();
			// A dot without a background counts as resource 0, so it fails either expected
			// drawable.
			int res = bg == null ? 0 : shadowOf(bg).getCreatedFromResId();
			assertEquals("dot " + i, i == selected ? R.drawable.pic_dots_sel : R.drawable.pic_dots_nor, res);
		}
	}
}
