/*
 * The services of the stand-in back end (see StubServer): each one reads the parameters the app
 * sends and works on the in-memory data (db), answering with "code" "0", or "1" and a "message".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Services {
	private static final int CHECKIN_POINTS = 5;
	final JsonObject db;
	final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	Services(JsonObject db) {
		this.db = db;
	}

	JsonObject run(String service, Map<String, String> p) {
		try {
			switch (service) {
			case "getAppConfig": return getAppConfig();
			case "sendVerCode": return sendVerCode(p);
			case "verifyCode": return verifyCode(p);
			case "userRegister": return userRegister(p);
			case "userLogin": return userLogin(p);
			case "resetPwd": return resetPwd(p);
			case "modifyPwd": return modifyPwd(p);
			case "changeUserPhoneNo": return changeUserPhoneNo(p);
			case "getUser": return getUser(p);
			case "uploadUserIdChannelId": return uploadUserIdChannelId(p);
			case "getAdList": return getAdList();
			case "checkin": return checkin(p);
			case "getUnreadMsgCount": return getUnreadMsgCount(p);
			case "getMessageList": return getMessageList(p);
			case "getMessageDetail": return getMessageDetail(p);
			case "delMessage": return delMessage(p);
			case "getInfoList": return getInfoList(p);
			case "getInfoDetail": return getInfoDetail(p);
			case "getProjectList": return getProjectList(p);
			case "getUserScore": return getUserScore(p);
			case "getUserScoreDetails": return getUserScoreDetails(p);
			case "getProductList": return getProductList(p);
			case "redeem": return redeem(p);
			case "getMyHouse": return getMyHouse(p);
			case "getAllSalesList": return getAllSalesList();
			case "bindingSales": return bindingSales(p);
			case "getSalesById": return getSalesById(p);
			case "getEvaluationItemList": return getEvaluationItemList();
			case "evaluation": return evaluation(p);
			case "complaint": return complaint(p);
			case "feedback": return feedback(p);
			case "getLatestVersion": return getLatestVersion();
			default: return fail("未知的服务！");
			}
		} catch (NumberFormatException | JsonParseException | IllegalStateException e) {
			return fail("参数错误！");
		}
	}

	/** The tiny web page an ad's adUrl names ("/ad/N.html"), or null. */
	String adPage(String page) {
		for (JsonObject ad : list("ads")) {
			if (str(ad, "adUrl").endsWith(page)) {
				String name = str(ad, "adName");
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
						+ "</title></head><body><h1>" + name + "</h1></body></html>";
			}
		}
		return null;
	}

	// ---- account ----

	private JsonObject getAppConfig() {
		JsonObject r = ok();
		r.add("appConfig", db.getAsJsonObject("appConfig").deepCopy());
		return r;
	}

	private JsonObject sendVerCode(Map<String, String> p) {
		String phone = arg(p, "mobilephone");
		if (phone.isEmpty()) {
			return fail("请输入手机号！");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[StubServer] SMS to " + phone + ": 您的验证码是" + code);
		return ok();
	}

	private JsonObject verifyCode(Map<String, String> p) {
		String code = codes.get(arg(p, "mobilephone"));
		if (code == null || !code.equals(arg(p, "verifyCode"))) {
			return fail("验证码错误！");
		}
		return ok();
	}

	private JsonObject userRegister(Map<String, String> p) {
		String phone = arg(p, "mobilephone");
		if (find("users", "mobilephone", phone) != null) {
			return fail("该手机号已注册！");
		}
		int max = 0;
		for (JsonObject u : list("users")) {
			max = Math.max(max, Integer.parseInt(str(u, "id")));
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", String.valueOf(max + 1));
		user.addProperty("userName", "");
		user.addProperty("mobilephone", phone);
		user.addProperty("pwd", arg(p, "pwd"));
		user.addProperty("state", "1");
		user.addProperty("salesId", "");
		user.addProperty("buyIntention", "");
		user.addProperty("registerTime", now());
		user.addProperty("visitTime", "");
		user.addProperty("interestedHouse", "");
		user.addProperty("bindingSalesState", "1");
		user.addProperty("score", 0);
		db.getAsJsonArray("users").add(user);
		return ok();
	}

	private JsonObject userLogin(Map<String, String> p) {
		JsonObject user = find("users", "mobilephone", arg(p, "mobilephone"));
		if (user == null || !str(user, "pwd").equals(arg(p, "pwd"))) {
			return fail("手机号或密码错误！");
		}
		JsonObject r = ok();
		r.addProperty("userId", str(user, "id"));
		return r;
	}

	private JsonObject resetPwd(Map<String, String> p) {
		JsonObject user = find("users", "mobilephone", arg(p, "mobilephone"));
		if (user == null) {
			return fail("该手机号未注册！");
		}
		user.addProperty("pwd", arg(p, "newPwd"));
		return ok();
	}

	private JsonObject modifyPwd(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "userId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		if (!str(user, "pwd").equals(arg(p, "pwd"))) {
			return fail("原密码错误！");
		}
		user.addProperty("pwd", arg(p, "newPwd"));
		return ok();
	}

	private JsonObject changeUserPhoneNo(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "userId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		String phone = arg(p, "newPhoneNo");
		if (find("users", "mobilephone", phone) != null) {
			return fail("该手机号已被使用！");
		}
		user.addProperty("mobilephone", phone);
		return ok();
	}

	private JsonObject getUser(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "userId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		JsonObject r = ok();
		r.add("userInfo", pick(user, "id", "userName", "mobilephone", "state", "salesId", "buyIntention",
				"registerTime", "visitTime", "interestedHouse", "bindingSalesState"));
		return r;
	}

	private JsonObject uploadUserIdChannelId(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "rowId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		user.addProperty("pushUserId", arg(p, "userId"));
		user.addProperty("channelId", arg(p, "channelId"));
		user.addProperty("deviceType", arg(p, "deviceType"));
		return ok();
	}

	// ---- home: ads, check-in, messages ----

	private JsonObject getAdList() {
		JsonArray set = new JsonArray();
		for (JsonObject ad : list("ads")) {
			set.add(pick(ad, "adCode", "adName", "adPic", "adSeq", "adUrl"));
		}
		JsonObject r = ok();
		r.add("adSet", set);
		return r;
	}

	private JsonObject checkin(Map<String, String> p) {
		String userId = arg(p, "userId");
		JsonObject user = find("users", "id", userId);
		if (user == null) {
			return fail("用户不存在！");
		}
		String today = now().substring(0, 10);
		for (JsonObject d : list("scoreDetails")) {
			if (userId.equals(str(d, "userId")) && "2".equals(str(d, "scoreType")) && str(d, "scoreTime").startsWith(today)) {
				return fail("今天已经签到过了！");
			}
		}
		addScore(user, "2", CHECKIN_POINTS, "签到");
		return ok();
	}

	private JsonObject getUnreadMsgCount(Map<String, String> p) {
		String userId = arg(p, "userId");
		int count = 0;
		for (JsonObject m : list("messages")) {
			if (userId.equals(str(m, "userId")) && "0".equals(str(m, "state"))) {
				count++;
			}
		}
		JsonObject r = ok();
		r.addProperty("unReadMsgCount", count);
		return r;
	}

	private JsonObject getMessageList(Map<String, String> p) {
		String userId = arg(p, "userId");
		String type = arg(p, "type");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject m : list("messages")) {
			if (userId.equals(str(m, "userId")) && (type.isEmpty() || type.equals(str(m, "type")))) {
				mine.add(m);
			}
		}
		newestFirst(mine, "createTime");
		JsonObject r = ok();
		r.addProperty("totalCount", mine.size());
		r.add("msgSet", page(mine, p, "rowId", "title", "state", "relateId", "createTime"));
		return r;
	}

	private JsonObject getMessageDetail(Map<String, String> p) {
		JsonObject msg = find("messages", "rowId", arg(p, "messageId"));
		if (msg == null) {
			msg = find("messages", "relateId", arg(p, "relateId"));
		}
		if (msg == null) {
			return fail("消息不存在！");
		}
		msg.addProperty("state", "1");
		JsonObject r = ok();
		r.add("msg", pick(msg, "title", "content", "createTime"));
		return r;
	}

	private JsonObject delMessage(Map<String, String> p) {
		String relateId = arg(p, "relateId");
		boolean removed = false;
		for (Iterator<JsonElement> it = db.getAsJsonArray("messages").iterator(); it.hasNext();) {
			if (relateId.equals(str(it.next().getAsJsonObject(), "relateId"))) {
				it.remove();
				removed = true;
			}
		}
		return removed ? ok() : fail("消息不存在！");
	}

	// ---- news and projects ----

	private JsonObject getInfoList(Map<String, String> p) {
		List<JsonObject> news = list("news");
		newestFirst(news, "publicDate");
		JsonObject r = ok();
		r.addProperty("totalCount", news.size());
		r.add("infoSet", page(news, p, "id", "infoTitle", "publicDate"));
		return r;
	}

	private JsonObject getInfoDetail(Map<String, String> p) {
		JsonObject info = find("news", "id", arg(p, "id"));
		if (info == null) {
			return fail("资讯不存在！");
		}
		JsonObject r = ok();
		r.add("info", pick(info, "id", "infoTitle", "publicDate", "infoContent"));
		return r;
	}

	private JsonObject getProjectList(Map<String, String> p) {
		List<JsonObject> projects = list("projects");
		JsonObject r = ok();
		r.addProperty("totalCount", projects.size());
		r.add("projectInfoSet", page(projects, p, "id", "projectName", "projectType", "projectAddress",
				"projectDesc", "projectPic", "saleAddress", "saleTelephone", "state"));
		return r;
	}

	// ---- points and gifts ----

	private JsonObject getUserScore(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "userId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		JsonObject r = ok();
		r.addProperty("score", user.get("score").getAsInt());
		return r;
	}

	private JsonObject getUserScoreDetails(Map<String, String> p) {
		String userId = arg(p, "userId");
		if (find("users", "id", userId) == null) {
			return fail("用户不存在！");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject d : list("scoreDetails")) {
			if (userId.equals(str(d, "userId"))) {
				mine.add(d);
			}
		}
		newestFirst(mine, "scoreTime");
		JsonArray set = new JsonArray();
		for (JsonObject d : mine) {
			set.add(pick(d, "scoreType", "score", "remarks", "scoreTime"));
		}
		JsonObject r = ok();
		r.add("scoreDetailSet", set);
		return r;
	}

	private JsonObject getProductList(Map<String, String> p) {
		List<JsonObject> products = list("products");
		JsonObject r = ok();
		r.addProperty("totalCount", products.size());
		r.add("productSet", page(products, p, "id", "productCode", "productName", "productDesc", "productPic",
				"score", "stockAmount"));
		return r;
	}

	private JsonObject redeem(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "userId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		JsonObject product = find("products", "id", arg(p, "productId"));
		if (product == null) {
			return fail("礼品不存在！");
		}
		int stock = product.get("stockAmount").getAsInt();
		int price = product.get("score").getAsInt();
		if (stock <= 0) {
			return fail("库存不足！");
		}
		if (user.get("score").getAsInt() < price) {
			return fail("积分不足！");
		}
		product.addProperty("stockAmount", stock - 1);
		addScore(user, "4", -price, "兑换" + str(product, "productName"));
		return ok();
	}

	// ---- house ----

	private JsonObject getMyHouse(Map<String, String> p) {
		String userId = arg(p, "userId");
		if (find("users", "id", userId) == null) {
			return fail("用户不存在！");
		}
		JsonArray set = new JsonArray();
		for (JsonObject h : list("houses")) {
			if (userId.equals(str(h, "userId"))) {
				set.add(pick(h, "houseName", "buyTime", "deliverTime", "loanBank", "loanAmount", "loanState"));
			}
		}
		JsonObject r = ok();
		r.add("houseInfoSet", set);
		return r;
	}

	// ---- consultants ----

	private JsonObject getAllSalesList() {
		JsonArray set = new JsonArray();
		for (JsonObject s : list("sales")) {
			set.add(pick(s, "id", "code", "salesName", "sex", "mobile", "icon", "introduction"));
		}
		JsonObject r = ok();
		r.add("salesSet", set);
		return r;
	}

	private JsonObject bindingSales(Map<String, String> p) {
		JsonObject user = find("users", "id", arg(p, "userId"));
		if (user == null) {
			return fail("用户不存在！");
		}
		String salesId = arg(p, "salesId");
		if (find("sales", "id", salesId) == null) {
			return fail("该顾问不存在！");
		}
		user.addProperty("salesId", salesId);
		user.addProperty("bindingSalesState", "0");
		return ok();
	}

	private JsonObject getSalesById(Map<String, String> p) {
		String salesId = arg(p, "salesId");
		String userId = arg(p, "userId");
		JsonObject sales = find("sales", "id", salesId);
		if (sales == null) {
			return fail(salesId.isEmpty() ? "您还没有绑定顾问！" : "该顾问不存在！");
		}
		JsonArray set = new JsonArray();
		for (JsonObject e : list("evaluations")) {
			if (userId.equals(str(e, "evaluationUserId")) && salesId.equals(str(e, "salesId"))) {
				set.add(pick(e, "evaluationItemId", "evaluationScore", "evaluationTime", "salesId"));
			}
		}
		JsonObject r = ok();
		r.addProperty("evaluationFlag", set.size() > 0 ? 1 : 0);
		r.add("salesInfo", pick(sales, "id", "code", "salesName", "sex", "mobile", "icon", "introduction"));
		r.add("evaluationInfoSet", set);
		return r;
	}

	private JsonObject getEvaluationItemList() {
		JsonArray set = new JsonArray();
		for (JsonObject item : list("evaluationItems")) {
			set.add(pick(item, "id", "evaluationItemCode", "evaluationItemName"));
		}
		JsonObject r = ok();
		r.add("evaluationItemSet", set);
		return r;
	}

	private JsonObject evaluation(Map<String, String> p) {
		JsonArray scores = JsonParser.parseString(arg(p, "requestString")).getAsJsonArray();
		if (scores.size() == 0) {
			return fail("请先评分！");
		}
		JsonObject first = scores.get(0).getAsJsonObject();
		String userId = str(first, "evaluationUserId");
		String salesId = str(first, "salesId");
		if (find("users", "id", userId) == null) {
			return fail("用户不存在！");
		}
		if (find("sales", "id", salesId) == null) {
			return fail("该顾问不存在！");
		}
		for (JsonObject e : list("evaluations")) {
			if (userId.equals(str(e, "evaluationUserId")) && salesId.equals(str(e, "salesId"))) {
				return fail("您已经评论过了！");
			}
		}
		String time = now();
		for (JsonElement element : scores) {
			JsonObject s = element.getAsJsonObject();
			JsonObject e = new JsonObject();
			e.addProperty("evaluationUserId", userId);
			e.addProperty("salesId", salesId);
			e.addProperty("evaluationItemId", str(s, "evaluationItemId"));
			e.addProperty("evaluationScore", s.get("evaluationScore").getAsInt());
			e.addProperty("evaluationTime", time);
			db.getAsJsonArray("evaluations").add(e);
		}
		return ok();
	}

	private JsonObject complaint(Map<String, String> p) {
		String content = arg(p, "content").trim();
		if (content.isEmpty()) {
			return fail("投诉内容不能为空！");
		}
		JsonObject c = new JsonObject();
		c.addProperty("userId", arg(p, "userId"));
		c.addProperty("salesId", arg(p, "salesId"));
		c.addProperty("content", content);
		c.addProperty("createTime", now());
		db.getAsJsonArray("complaints").add(c);
		return ok();
	}

	private JsonObject feedback(Map<String, String> p) {
		String content = arg(p, "content").trim();
		if (content.isEmpty()) {
			return fail("反馈内容不能为空！");
		}
		JsonObject f = new JsonObject();
		f.addProperty("userId", arg(p, "userId"));
		f.addProperty("content", content);
		f.addProperty("createTime", now());
		db.getAsJsonArray("feedbacks").add(f);
		return ok();
	}

	// ---- version ----

	private JsonObject getLatestVersion() {
		JsonObject v = db.getAsJsonObject("latestVersion");
		JsonObject r = ok();
		r.addProperty("versionCode", v.get("versionCode").getAsInt());
		r.addProperty("versionName", str(v, "versionName"));
		r.addProperty("updateLog", str(v, "updateLog"));
		r.addProperty("downloadUrl", str(v, "downloadUrl"));
		return r;
	}

	// ---- helpers ----

	private void addScore(JsonObject user, String type, int score, String remarks) {
		user.addProperty("score", user.get("score").getAsInt() + score);
		JsonObject d = new JsonObject();
		d.addProperty("userId", str(user, "id"));
		d.addProperty("scoreType", type);
		d.addProperty("score", score);
		d.addProperty("remarks", remarks);
		d.addProperty("scoreTime", now());
		db.getAsJsonArray("scoreDetails").add(d);
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("code", "0");
		return r;
	}

	private static JsonObject fail(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", "1");
		r.addProperty("message", message);
		return r;
	}

	private static String arg(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(name)) {
			items.add(e.getAsJsonObject());
		}
		return items;
	}

	private JsonObject find(String name, String key, String value) {
		for (JsonObject o : list(name)) {
			if (value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String key : keys) {
			r.add(key, o.has(key) ? o.get(key).deepCopy() : new JsonPrimitive(""));
		}
		return r;
	}

	/** Sorts by the date text, newest first; among equal dates the one added last comes first. */
	private static void newestFirst(List<JsonObject> items, String dateKey) {
		Collections.reverse(items);
		items.sort((a, b) -> str(b, dateKey).compareTo(str(a, dateKey)));
	}

	/** Page pageNumber (from 1) of pageSize items, each cut down to the keys the app reads. */
	private static JsonArray page(List<JsonObject> items, Map<String, String> p, String... keys) {
		int number = p.containsKey("pageNumber") ? Integer.parseInt(p.get("pageNumber")) : 1;
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 20;
		JsonArray set = new JsonArray();
		for (int i = Math.max(0, (number - 1) * size); i < Math.min(items.size(), number * size); i++) {
			set.add(pick(items.get(i), keys));
		}
		return set;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
