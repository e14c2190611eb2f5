/*
 * Exercises the list screens of a logged-in user by sending MotionEvents as a finger would: drags
 * to page and pull to refresh, sideways swipes to show delete, and taps on rows and buttons. What
 * the rows show is compared with the server's own data. Each list is fetched in one call, mapped
 * to the expected row texts by a per-screen function and matched by position against the rows on
 * screen. Touches go to the PullToRefreshLayout around a list when there is one, so its pull
 * gestures see them. Server data is edited directly through server.db() to make refreshes,
 * failures and limits happen.
 */
package com.renlaren.longfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.renlaren.longfor.acticity.IntergalActivity;
import com.renlaren.longfor.acticity.IntergalDetailsActivity;
import com.renlaren.longfor.acticity.MessageActivity;
import com.renlaren.longfor.acticity.MessageDetailsActivity;
import com.renlaren.longfor.acticity.NewsActivity;
import com.renlaren.longfor.acticity.NewsDetailsActivity;
import com.renlaren.longfor.acticity.ProjectActivity;
import com.renlaren.longfor.acticity.ProjectDetailsActivity;
import com.renlaren.longfor.acticity.SalesActivity;
import com.renlaren.longfor.bean.News;
import com.renlaren.longfor.bean.Product;
import com.renlaren.longfor.utils.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list screens, logged in, driven by a finger: paging, pull to refresh, swipe to delete, details. */
public class ListScreensTest extends AppTestBase {

	/**
	 * JUnit runs the base class's setup first, so every test starts as user 1 with a reset server.
	 */
	@Before
	public void logIn() {
		rememberLogin("1", "13800000001", "123456");
	}

	@Test
	public void newsPagesRefreshesAndOpensAnArticle() {
		NewsActivity a = open(NewsActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_news);
		// The first page holds 20 rows; assertShown compares the rows on screen with all news in
		// the server's order.
		waitFor(() -> rows(list) == 20);
		assertShown(list, all("getInfoList", "infoSet"), NEWS);

		// A new article added to the server's data is expected at the top after a pull down, with
		// the page still 20 rows.
		server.db().getAsJsonArray("news").add(JsonParser.parseString(
				"{id:'26',infoTitle:'龙湖新闻发布会',publicDate:'2015-07-01 10:00:00',infoContent:'发布会正文'}"));
		pullDown(list);
		waitFor(() -> rows(list) == 20 && "龙湖新闻发布会".equals(shown(list).get(0).get(0)));

		// Paging at the end loads the rest: the 25 seeded articles plus the new one make 26.
		scrollToEnd(list);
		waitFor(() -> rows(list) == 26);
		scrollToEnd(list);
		assertShown(list, all("getInfoList", "infoSet"), NEWS);
		// List positions include header views, so the last item, index 25, is tapped at position
		// 26.
		String id = s(all("getInfoList", "infoSet").get(25).getAsJsonObject(), "id");
		tapRow(list, 26, 100);
		Activity d = follow(a);
		assertTrue(d instanceof NewsDetailsActivity);
		JsonObject info = server.call("getInfoDetail", "id", id).getAsJsonObject("info");
		// The content arrives after the screen opens, so the wait is on it matching the server's
		// getInfoDetail reply.
		waitFor(() -> text(d, R.id.tx_content).equals(s(info, "infoContent")));
		assertEquals(s(info, "infoTitle") + s(info, "publicDate"), text(d, R.id.tx_name) + text(d, R.id.tx_time));
	}

	@Test
	public void projectsPageRefreshAndOpenOneWithItsPicture() {
		ProjectActivity a = open(ProjectActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_project);
		waitFor(() -> rows(list) == 10);
		assertShown(list, all("getProjectList", "projectInfoSet"), PROJECT);

		// Marking the first project sold out shows after the refresh in the line PROJECT builds as
		// type + "/" + state.
		server.db().getAsJsonArray("projects").get(0).getAsJsonObject().addProperty("state", "售罄");
		pullDown(list);
		waitFor(() -> rows(list) == 10 && shown(list).get(0).get(1).endsWith("/售罄"));

		scrollToEnd(list);
		// 10 rows a page, 14 in all; index 13 sits at position 14.
		waitFor(() -> rows(list) == 14);
		scrollToEnd(list);
		assertShown(list, all("getProjectList", "projectInfoSet"), PROJECT);
		JsonObject p = all("getProjectList", "projectInfoSet").get(13).getAsJsonObject();
		tapRow(list, 14, 100);
		Activity d = follow(a);
		assertTrue(d instanceof ProjectDetailsActivity);
		// keys and ids pair up by index: each server field is expected in its own TextView.
		String[] keys = { "projectName", "projectType", "projectAddress", "saleTelephone", "state", "projectDesc" };
		int[] ids = { R.id.tx_projectName, R.id.tx_projectType, R.id.tx_projectAddress, R.id.tx_saleTelephone, R.id.tx_state,
				R.id.tx_content };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(s(p, keys[i]), text(d, ids[i]));
		}
		// the server's picture is 64 x 64; the placeholder shown until it comes is 120 x 90
		ImageView pic = (ImageView) d.findViewById(R.id.img_pic);
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && pic.getDrawable().getIntrinsicWidth() == 64);
	}

	@Test
	public void messagesRefreshLoadMoreDeleteAndOpen() {
		MessageActivity a = open(MessageActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_news);
		waitFor(() -> rows(list) == 20);
		assertShown(list, messages(), MESSAGE);

		server.db().getAsJsonArray("messages").add(JsonParser.parseString("{rowId:'26',userId:'1',type:'2',title:'新消息',"
				+ "content:'尊敬的业主：新消息',state:'0',relateId:'1026',createTime:'2015-05-26 09:00:00'}"));
		pullDown(list);
		advance(5000);
		waitFor(() -> rows(list) == 20 && "新消息".equals(shown(list).get(0).get(0)));

		scrollToEnd(list);
		advance(5000);
		waitFor(() -> rows(list) == 26);
		assertShown(list, messages(), MESSAGE);

		// Finds a read message on screen; a 150 px swipe left shows its 删除 button, and a tap 20 px
		// from the list's right edge hits it.
		int p = rowShowing(list, "已读");
		String title = titles(list).get(p);
		swipe(list, p, -150);
		assertTrue(texts(rowView(list, p)).contains("删除"));
		tapRow(list, p, list.getWidth() - 20);
		waitForToast("删除成功！");
		// 26 rows less the deleted one leaves 25, and the server's list no longer has its title.
		assertEquals(25, rows(list));
		assertFalse(titles(list).contains(title));
		assertFalse(messages().toString().contains(title));

		// An unread message has state "0" on the server; opening its details is expected to turn
		// that into "1".
		int q = rowShowing(list, "未读");
		JsonObject m = messages().get(q).getAsJsonObject();
		assertEquals("0", s(m, "state"));
		tapRow(list, q, 100);
		Activity d = follow(a);
		assertTrue(d instanceof MessageDetailsActivity);
		waitFor(() -> text(d, R.id.tx_content).length() > 0);
		assertEquals(s(m, "title"), text(d, R.id.tx_name));
		assertEquals("发送时间：" + s(m, "createTime"), text(d, R.id.tx_time));
		assertTrue(text(d, R.id.tx_content).startsWith("尊敬的业主：" + s(m, "title")));
		assertEquals("1", s(messages().get(q).getAsJsonObject(), "state"));
	}

	@Test
	public void giftsPageAndRedeemWhatThePointsAllow() {
		IntergalActivity a = open(IntergalActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_integral);
		// Both the first 20 gifts and user 1's 100 points must arrive before redeeming, since the
		// points decide it.
		waitFor(() -> rows(list) == 20 && "100分".equals(text(a, R.id.tx_integral)));
		assertShown(list, all("getProductList", "productSet"), GIFT);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 25);
		assertShown(list, all("getProductList", "productSet"), GIFT);

		// 物业费抵用券 is refused for too few points with a toast and no dialog; 体重秤 asks for
		// confirmation.
		redeemTap(list, "物业费抵用券");
		waitForToast("你当前的积分不足！");
		redeemTap(list, "体重秤");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CustomDialog && ask.isShowing());
		// The dialog's visible texts, top to bottom, name the gift and its 70 points.
		assertEquals(Arrays.asList("确认兑换？", "名称：体重秤", "积分：70", "取消", "兑换"), texts(ask.getWindow().getDecorView()));
		ask.findViewById(R.id.confirm_btn).performClick();
		waitForToast("礼品兑换成功");
		assertFalse(ask.isShowing());
		// Confirming takes 70 from 100, leaving 30, and the gift's stock is expected at 18.
		assertEquals(30, server.call("getUserScore", "userId", "1").get("score").getAsInt());
		assertEquals(18, product("体重秤").get("stockAmount").getAsInt());
	}

	@Test
	public void pointsHistoryShowsTheBalanceAndRefreshes() {
		IntergalActivity a = open(IntergalActivity.class);
		waitFor(() -> "100分".equals(text(a, R.id.tx_integral)));
		tap(a, R.id.btn_J_details);
		Activity d = follow(a);
		assertTrue(d instanceof IntergalDetailsActivity);
		ListView list = (ListView) d.findViewById(R.id.list_integral_details);
		waitFor(() -> rows(list) == 5);
		// getUserScoreDetails gives the 5 expected rows in screen order.
		assertShown(list, server.call("getUserScoreDetails", "userId", "1").getAsJsonArray("scoreDetailSet"), DETAIL);

		// A check-in made directly on the server adds one history row, seen after a pull down: 5
		// become 6.
		assertEquals("0", server.call("checkin", "userId", "1").get("code").getAsString());
		pullDown(list);
		waitFor(() -> rows(list) == 6);
		assertShown(list, server.call("getUserScoreDetails", "userId", "1").getAsJsonArray("scoreDetailSet"), DETAIL);
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void pagingStopsAtTheTotalAndAnEmptyListSaysSo() {
		NewsActivity a = open(NewsActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_news);
		// 20 on the first page and 5 on the second reach the total of 25; one more drag must load
		// nothing.
		waitFor(() -> rows(list) == 20);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 25);
		assertNoMoreLoads(list, 25);

		// JsonObject.add replaces the news array with an empty one, so a new screen gets no items
		// and shows 暂无数据.
		server.db().add("news", new JsonArray());
		NewsActivity empty = open(NewsActivity.class);
		ListView none = (ListView) empty.findViewById(R.id.list_news);
		waitFor(() -> texts(none).contains("暂无数据"));
		assertNoMoreLoads(none, 0);
		assertTrue(texts(none).contains("暂无数据"));
	}

	@Test
	public void refreshAndChoiceEndWhenTheServerRefusesOrCannotBeReached() {
		// Each screen is loaded first so the failures below start from a full list: 10 projects,
		// 20 gifts, 5 history rows, 3 consultants.
		ListView projects = loaded(open(ProjectActivity.class), R.id.list_project, 10);
		ListView gifts = loaded(open(IntergalActivity.class), R.id.list_integral, 20);
		ListView details = loaded(open(IntergalDetailsActivity.class), R.id.list_integral_details, 5);
		ListView sales = loaded(open(SalesActivity.class), R.id.list_sales, 3);

		// Removing users[0] leaves user 1 unknown, so user-bound requests answer 用户不存在！
		server.db().getAsJsonArray("users").remove(0); // the server no longer knows user 1
		refreshFails(details, "用户不存在！");
		chooseFails(sales, "用户不存在！");
		// offline() points the client at a closed port with no retries, so each request fails at
		// once with 通信失败！
		offline();
		for (ListView list : List.of(projects, gifts, details)) {
			refreshFails(list, "通信失败！");
		}
		refreshFails(sales, null); // this one fails silently
		chooseFails(sales, "通信失败！");
	}

	@Test
	public void tooFewPointsAreRefusedHereOrByTheServer() {
		// User 2 has 0 points, so redeeming 雨伞 is refused without a dialog: the count of shown
		// dialogs stays the same.
		rememberLogin("2", "13800000002", "123456");
		IntergalActivity a = open(IntergalActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_integral);
		waitFor(() -> rows(list) == 20 && "0分".equals(text(a, R.id.tx_integral)));
		int dialogs = ShadowDialog.getShownDialogs().size();
		redeemTap(list, "雨伞");
		waitForToast("你当前的积分不足！");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// just enough points are enough; a gift out of stock is then refused by the server
		server.db().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("score", 60);
		// A new screen is opened so the 60 points are read again.
		IntergalActivity b = open(IntergalActivity.class);
		ListView blist = (ListView) b.findViewById(R.id.list_integral);
		waitFor(() -> rows(blist) == 20 && "60分".equals(text(b, R.id.tx_integral)));
		redeemTap(blist, "收纳盒");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CustomDialog && ask.isShowing());
		ask.findViewById(R.id.confirm_btn).performClick();
		// With 60 points the dialog opens and the server refuses for stock; the score stays 60 and
		// the stock 0.
		waitForToast("库存不足！");
		assertEquals(60, server.call("getUserScore", "userId", "2").get("score").getAsInt());
		assertEquals(0, product("收纳盒").get("stockAmount").getAsInt());
	}

	@Test
	public void deleteRemovesOnlyThatRow() {
		MessageActivity a = open(MessageActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_news);
		waitFor(() -> rows(list) == 20);
		// Titles come from the adapter's items, so rows off screen count too.
		List<String> before = titles(list);

		// Swiping row 1 left shows only its own 删除; swiping it right hides it again.
		swipe(list, 1, -150);
		assertTrue(texts(rowView(list, 1)).contains("删除"));
		assertFalse(texts(rowView(list, 0)).contains("删除"));
		swipe(list, 1, 150);
		assertFalse(texts(rowView(list, 1)).contains("删除"));

		swipe(list, 1, -150);
		// Deleting row 1 removes exactly index 1 from the titles and leaves 24 of the 25 messages
		// on the server.
		tapRow(list, 1, list.getWidth() - 20);
		waitForToast("删除成功！");
		List<String> after = new ArrayList<String>(before);
		after.remove(1);
		assertEquals(after, titles(list));
		assertEquals(24, messages().size());

		// After the delete, position 1 holds the former third row, so its details show
		// before.get(2).
		tapRow(list, 1, 100);
		Activity d = follow(a);
		waitFor(() -> text(d, R.id.tx_name).equals(before.get(2)));
	}

	private ListView loaded(Activity a, int id, int rows) {
		ListView list = (ListView) a.findViewById(id);
		// Waits for the given row count and returns the list for later steps.
		waitFor(() -> rows(list) == rows);
		return list;
	}

	/** A pull down that fails, with this toast if any, ends its refresh: no more loading shown. */
	private void refreshFails(ListView list, String toast) {
		// Reset so only a toast from this pull can end the wait.
		ShadowToast.reset();
		pullDown(list);
		// A refresh has ended once 正在加载... is gone from the list's texts; a null toast skips the
		// toast wait.
		waitFor(() -> !texts(list).contains("正在加载..."));
		if (toast != null) {
			waitForToast(toast);
		}
	}

	/** Choosing the first consultant, which the server answers with this toast. */
	private void chooseFails(ListView sales, String toast) {
		ShadowToast.reset();
		// Clicks the row at position 1, the first consultant, then the confirm button of the
		// dialog that opens.
		sales.performItemClick(sales.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitForToast(toast);
	}

	// ---- the screen and the server ----

	private static final Function<JsonObject, List<String>> NEWS = o -> Arrays.asList(s(o, "infoTitle"), s(o, "publicDate"));
	/**
	 * Each mapping turns one server item into the texts its row shows, in screen order; PROJECT
	 * joins type and state with "/".
	 */
	private static final Function<JsonObject, List<String>> PROJECT = o -> Arrays.asList(s(o, "projectName"),
			s(o, "projectType") + "/" + s(o, "state"));
	/**
	 * MESSAGE shows 未读 for state "0" and 已读 for any other state.
	 */
	private static final Function<JsonObject, List<String>> MESSAGE = o -> Arrays.asList(s(o, "title"), s(o, "createTime"),
			"0".equals(s(o, "state")) ? "未读" : "已读");
	/**
	 * GIFT ends with the 兑换 label, which texts() collects like any other TextView text.
	 */
	private static final Function<JsonObject, List<String>> GIFT = o -> Arrays.asList(s(o, "productName"),
			"积分：" + s(o, "score"), "兑换");
	/**
	 * DETAIL expects the same balance text, 积分余额：100, on every row.
	 */
	private static final Function<JsonObject, List<String>> DETAIL = o -> Arrays.asList(s(o, "remarks"), s(o, "score"),
			"积分余额：100", s(o, "scoreTime"));

	private static String s(JsonObject o, String key) {
		// JsonObject.get returns null for an absent key, so a missing field fails here with a
		// NullPointerException.
		return o.get(key).getAsString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All the items the server lists, in its order. */
	private JsonArray all(String service, String set) {
		// pageSize 100 fetches each list whole in one call, which the position-by-position
		// comparisons rely on.
		return server.call(service, "pageSize", "100").getAsJsonArray(set);
	}

	private JsonArray messages() {
		// User 1's type "2" messages, all in one page of up to 100.
		return server.call("getMessageList", "userId", "1", "type", "2", "pageSize", "100").getAsJsonArray("msgSet");
	}

	private JsonObject product(String name) {
		// Reads the server's data directly, not through a service; the loop has no bound, so a
		// missing name ends in JsonArray.get throwing an index error.
		JsonArray products = server.db().getAsJsonArray("products");
		for (int i = 0;; i++) {
			if (name.equals(s(products.get(i).getAsJsonObject(), "productName"))) {
				return products.get(i).getAsJsonObject();
			}
		}
	}

	private static int rows(ListView list) {
		// Only item rows count: for example, 20 items with one header and one footer give getCount
		// 22 and rows 20.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of the item rows on screen (header and footer left out). */
	private static List<List<String>> shown(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Maps a child's place on screen to its item index. Header and footer children fall
			// outside 0 to rows − 1 and are skipped; with first visible position 3 and one header,
			// child 0 is item 2.
			int item = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
			if (item >= 0 && item < rows(list)) {
				out.add(texts(list.getChildAt(i)));
			}
		}
		return out;
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			out.add(((News) list.getItemAtPosition(i)).title);
		}
		return out;
	}

	/** The rows on screen are the server's items at the same places. */
	private static void assertShown(ListView list, JsonArray items, Function<JsonObject, List<String>> row) {
		List<List<String>> shown = shown(list);
		assertFalse(shown.isEmpty());
		// first is the item index of the top row, kept at 0 while the header is on screen;
		// on-screen row i must equal the server's item first + i.
		int first = Math.max(0, list.getFirstVisiblePosition() - list.getHeaderViewsCount());
		for (int i = 0; i < shown.size(); i++) {
			assertEquals(row.apply(items.get(first + i).getAsJsonObject()), shown.get(i));
		}
	}

	/** One more scroll at the end loads nothing: no footer to load with, no request. */
	private void assertNoMoreLoads(ListView list, int total) {
		// After a drag up and 1 s of clock, the shown-dialog count, the row count and the absence
		// of both footer texts must all hold.
		int dialogs = ShadowDialog.getShownDialogs().size();
		drag(list, 0.9f, 0.1f);
		advance(1000);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(total, rows(list));
		assertFalse(texts(list).contains("查看更多"));
		assertFalse(texts(list).contains("正在加载..."));
	}

	// ---- a finger on the screen ----

	/** What a finger on the list touches first: the pull-to-refresh layout round it, if any. */
	private static View finger(ListView list) {
		// Pulls are seen by the PullToRefreshLayout only if it receives the touches first.
		return list.getParent() instanceof PullToRefreshLayout ? (View) list.getParent() : list;
	}

	private static View rowView(ListView list, int position) {
		// Positions count headers; the result is null when the row is not on screen, since
		// getChildAt returns null out of range.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first row on screen that shows this text. */
	private static int rowShowing(ListView list, String text) {
		// Returns a raw list position, header rows included, starting from the first visible one.
		int p = list.getFirstVisiblePosition();
		while (!texts(rowView(list, p)).contains(text)) {
			p++;
		}
		return p;
	}

	private void touch(View v, long down, int action, float x, float y) {
		// All events of one gesture share the down time; each event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger put down on v, moved over ten frames, held still (no fling), lifted. */
	private void move(View v, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten steps of 16 ms, one frame each: pullDown's move from 20 to 400 is 38 px a step.
		for (int i = 1; i <= 10; i++) {
			advance(16);
			touch(v, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		// Holding still 200 ms, then moving to the same point, leaves no speed to fling with.
		advance(200);
		touch(v, down, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, down, MotionEvent.ACTION_UP, x1, y1);
		advance(16);
	}

	private void drag(ListView list, float from, float to) {
		// from and to are fractions of the list's height, with x fixed at 100: 0.9 to 0.1 moves
		// the finger up, scrolling toward the end.
		move(finger(list), 100, list.getHeight() * from, 100, list.getHeight() * to);
	}

	private void pullDown(ListView list) {
		// A pull down refreshes only at the top, so the list must be at position 0.
		assertEquals(0, list.getFirstVisiblePosition());
		move(finger(list), 100, 20, 100, 400);
	}

	/** Scrolls up until the list's end is on screen; the last drag loads more (pulls up, in a pull layout). */
	private void scrollToEnd(ListView list) {
		View f = finger(list);
		// At most 15 drags. It stops once a pull layout shows 正在加载 or a plain list shows its last
		// position, and it returns without failing if neither happens.
		for (int i = 0; i < 15; i++) {
			drag(list, 0.9f, 0.1f);
			if (f != list ? texts(f).contains("正在加载") : list.getLastVisiblePosition() == list.getCount() - 1) {
				return;
			}
		}
	}

	private void swipe(ListView list, int position, float dx) {
		View row = rowView(list, position);
		// Swipes through the row's vertical middle from x 160; dx −150 moves left to 10.
		float y = row.getTop() + row.getHeight() / 2f;
		move(finger(list), 160, y, 160 + dx, y);
	}

	/** A tap at x, y of the list (which sits at v's top left). */
	private void tapAt(View v, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, x, y);
		// A 50 ms press counts as a tap, far short of a long press.
		advance(50);
		touch(v, down, MotionEvent.ACTION_UP, x, y);
		advance(200);
	}

	private void tapRow(ListView list, int position, float x) {
		View row = rowView(list, position);
		// The tap goes to the finger view so a pull layout sees it; y is the row's middle.
		tapAt(finger(list), x, row.getTop() + row.getHeight() / 2f);
	}

	/** Scrolls to the gift of that name and taps its 兑换. */
	private void redeemTap(ListView list, String name) {
		// The search starts after the header rows; getItemAtPosition gives the Product of each
		// row.
		int pos = list.getHeaderViewsCount();
		while (!name.equals(((Product) list.getItemAtPosition(pos)).productName)) {
			pos++;
		}
		View row;
		// Drags until the row is fully inside the list, 20 tries at most; a row at or above the
		// first visible one needs a drag down (0.3 to 0.7), else up.
		for (int i = 0; (row = rowView(list, pos)) == null || row.getTop() < 0 || row.getBottom() > list.getHeight(); i++) {
			assertTrue(name + " not on screen", i < 20);
			boolean down = pos <= list.getFirstVisiblePosition();
			drag(list, down ? 0.3f : 0.7f, down ? 0.7f : 0.3f);
		}
		View b = row.findViewById(R.id.btn_dh);
		// Taps the centre of 兑换 in list coordinates, adding the row's and the button's offsets,
		// and sends the tap to the list itself.
		tapAt(list, row.getLeft() + b.getLeft() + b.getWidth() / 2f, row.getTop() + b.getTop() + b.getHeight() / 2f);
	}
}
