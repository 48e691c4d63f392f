/*
 * 替代服务器的数据与处理：the state and the address handlers of the stand-in shop server (see
 * ShopServer). One handler method per MyContacts address, found through the routes map by the
 * action name (the path after the last '/', without ".do" / ".action"). Answers use the keys the
 * screens read; result is "ok" on success, otherwise the text the screen shows.
 */
package shopserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shopserver.ShopServer.Req;

class Shop {
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by user(r) when the request carries no valid session cookie. */
	static final class NoSession extends Exception {
		private static final long serialVersionUID = 1L;
	}

	// the email rule of the screens (Login, Regist_First)
	private static final Pattern EMAIL = Pattern.compile("[a-zA-Z0-9]([a-zA-Z0-9._-]{0,16}[a-zA-Z0-9])?@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
	private static final Pattern PHONE = Pattern.compile("1[34578]\\d{9}");
	private static final Pattern CARD = Pattern.compile("\\d{17}[\\dXx]");

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final JSONObject data;
	private final List<JSONObject> categories, users, orders, favorites, reserves, messages;
	private final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> brands = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> ratios = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> months = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last code sent
	private final Map<String, Integer> sessions = new HashMap<String, Integer>(); // JSESSIONID -> user id
	private final SecureRandom random = new SecureRandom();
	private final int pageSize, shelfSize;

	Shop(JSONObject data) throws JSONException {
		this.data = data;
		categories = list(data.getJSONArray("categories"));
		users = list(data.getJSONArray("users"));
		orders = list(data.getJSONArray("orders"));
		favorites = list(data.getJSONArray("favorites"));
		reserves = list(data.getJSONArray("reserves"));
		messages = list(data.getJSONArray("messages"));
		pageSize = data.getInt("pageSize");
		shelfSize = data.getInt("shelfSize");
		for (JSONObject b : list(data.getJSONArray("brands"))) brands.put(b.getInt("id"), b);
		for (JSONObject x : list(data.getJSONArray("ratios"))) ratios.put(x.getInt("id"), x);
		for (JSONObject x : list(data.getJSONArray("months"))) months.put(x.getInt("id"), x);
		for (JSONObject g : list(data.getJSONArray("goods"))) {
			g.put("models", models(g));
			goods.put(g.getInt("id"), g);
		}
		// 商品
		on("appGoodsAction!app_index", this::index);
		on("appGoodsAction!app_menu", this::menu);
		on("appGoodsAction!app_find", this::find);
		on("appGoodsAction!app_search", this::search);
		on("appGoodsAction!app_goods", this::good);
		on("appGoodsAction!app_goodsXq", this::goodPage);
		on("appGoodsAction!app_goodsCs", this::goodParams);
		on("appGoodsAction!app_collect", this::collect);
		on("appGoodsAction!app_noCollect", this::noCollect);
		on("appGoodsAction!app_buy", this::buy);
		on("appGoodsAction!app_quanwanggouInit", this::reserveInit);
		on("appGoodsAction!app_quanwanggou", this::reserve);
		on("appGoodsAction!helpCenterInit", this::helpList);
		on("appGoodsAction!questions", this::question);
		on("appGoodsAction!app_aboutUs", this::aboutUs);
		// 用户
		on("appUser!app_sendMsg", this::sendMsg);
		on("appUser!app_registe", this::registe);
		on("appUser!app_finishRegist", this::finishRegist);
		on("appUser!app_login", this::login);
		on("appUser!app_findPassword", this::findPassword);
		on("appUser!app_resetPassword", this::resetPassword);
		on("appUser!updateAppId", this::updateAppId);
		// 个人中心
		on("personCenter!app_personCenter", this::personCenter);
		on("personCenter!app_safeCenterInit", this::safeCenter);
		on("personCenter!app_updatePassword", this::updatePassword);
		on("personCenter!app_updateUserInit", this::profile);
		on("personCenter!app_updateUser", this::updateProfile);
		on("personCenter!app_myOrderInit", this::myOrders);
		on("personCenter!app_receiveGoods", this::receiveGoods);
		on("personCenter!app_myBillInit", this::myBills);
		on("personCenter!app_myBill", this::myBill);
		on("personCenter!app_myReserve", this::myReserves);
		on("personCenter!app_deleteReserve", this::deleteReserve);
		on("personCenter!app_myFavorites", this::myFavorites);
		on("personCenter!app_sysMessageinit", this::myMessages);
		on("personCenter!app_sysMessage", this::message);
		on("personCenter!app_delMessage", this::deleteMessage);
	}

	private void on(String action, Handler h) {
		routes.put(action, h);
	}

	/** The answer for one action: a JSONObject, an HTML String, or null for an unknown action. */
	synchronized Object answer(String action, Req r) throws Exception {
		Handler h = routes.get(action.replaceFirst("\\.(do|action)$", ""));
		if (h == null) {
			return null;
		}
		try {
			if (action.startsWith("personCenter!")) {
				user(r);
			}
			return h.handle(r);
		} catch (NoSession e) {
			return result("nosession");
		}
	}

	// ---------------------------------------------------------------- catalogue

	private Object index(Req r) throws Exception {
		JSONArray lunbo = new JSONArray(), shelves = new JSONArray(), words = new JSONArray(), ads = new JSONArray();
		for (JSONObject l : list(data.getJSONArray("lunbo"))) {
			lunbo.put(obj("imageurl", img(r, l.getString("image")), "link", l.getString("link")));
		}
		// shelf i is category i: HomePagerActivity maps the shelf index to its typeId (0 = 热卖 = -1)
		for (JSONObject c : categories) {
			int type = c.getInt("id");
			JSONArray items = new JSONArray();
			for (JSONObject g : goods.values()) {
				if (items.length() < shelfSize && (type == 0 ? g.optInt("isHot") == 1 : g.getInt("typeId") == type)) {
					items.put(summary(g, r));
				}
			}
			shelves.put(obj("typeId", type == 0 ? -1 : type, "name", c.getString("name"), "typeImage", img(r, c.getString("image")), "datalist", items));
		}
		JSONArray hot = data.getJSONArray("hotWords");
		for (int i = 0; i < hot.length(); i++) words.put(obj("word", hot.getString(i)));
		JSONArray pics = data.getJSONArray("ads");
		for (int i = 0; i < pics.length(); i++) ads.put(obj("picUrl", img(r, pics.getString(i))));
		return ok("lunbo", lunbo, "goodlist", shelves, "keyword", words, "adList", ads);
	}

	private Object menu(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : categories) {
			if (c.getInt("id") > 0) {
				JSONArray own = new JSONArray();
				for (JSONObject b : brands.values()) {
					if (b.getInt("typeId") == c.getInt("id")) own.put(obj("pinpaiId", b.getString("id"), "name", b.getString("name")));
				}
				out.put(obj("typeId", c.getString("id"), "typeName", c.getString("name"), "pinpailist", own));
			}
		}
		return ok("fenlielist", out);
	}

	/** typeId (category; 9/10 = special sale; -1 or absent = all), pinpaiId, Extent "a-b", pageNo. */
	private Object find(Req r) throws Exception {
		int type = r.num("typeId", -1), brand = r.num("pinpaiId", -1);
		double[] range = extent(r.p("Extent"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		Set<Integer> brandIds = new LinkedHashSet<Integer>();
		for (JSONObject g : goods.values()) {
			if (type == 9 || type == 10 ? g.optInt("temai") != type : type > 0 && g.getInt("typeId") != type) continue;
			brandIds.add(g.getInt("pinpaiId"));
			if (brand > 0 && g.getInt("pinpaiId") != brand) continue;
			if (range != null && (g.getDouble("price") < range[0] || g.getDouble("price") > range[1])) continue;
			hits.add(g);
		}
		JSONArray brandList = new JSONArray().put(obj("pinpaiId", "-1", "name", "全部")); // the brand popup's "全部" means no filter
		for (int id : brandIds) brandList.put(obj("pinpaiId", String.valueOf(id), "name", brands.get(id).getString("name")));
		JSONObject out = ok("Result", "ok", "Goods", page(hits, r), "pinpaiList", brandList, "lvyouImage", img(r, data.getString("lvyouImage")));
		return out.put("total", hits.size());
	}

	/** keyWord (form field, percent-encoded once more by the client) in name, brand or category; paged. */
	private Object search(Req r) throws Exception {
		String word = r.twice("keyWord").toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values()) {
			String text = g.getString("name") + " " + brands.get(g.getInt("pinpaiId")).getString("name") + " " + byId(categories, g.getInt("typeId")).getString("name");
			if (text.toLowerCase(Locale.ROOT).contains(word)) hits.add(g);
		}
		return ok("goodlist", page(hits, r), "total", hits.size());
	}

	private Object good(Req r) throws Exception {
		JSONObject g = goods.get(r.num("goodId", -1));
		if (g == null) return result("商品不存在");
		JSONArray pics = new JSONArray(), types = new JSONArray(), bili = new JSONArray(), month = new JSONArray();
		for (int k = 1; k <= g.optInt("pics", 1); k++) pics.put(obj("url", img(r, pic(g, k))));
		for (JSONObject m : list(g.getJSONArray("models"))) {
			types.put(obj("id", m.getString("id"), "Color", m.getString("color"), "Memory", m.getString("memory"), "Version", m.getString("version"),
					"Price1", num(m.getDouble("price")), "Price2", num(m.getDouble("price2"))));
		}
		for (JSONObject x : ratiosOf(g)) bili.put(obj("biliId", x.getString("id"), "biliNum", x.getString("num")));
		for (JSONObject x : monthsOf(g)) month.put(obj("monthId", x.getString("id"), "monthNum", x.getString("num"), "Interest", num(x.getDouble("interest"))));
		return ok("goodId", g.getString("id"), "goodName", g.getString("name"), "Image", pics, "typelist", types, "bili", bili, "Month", month);
	}

	private Object goodPage(Req r) throws Exception {
		JSONObject g = goods.get(r.num("goodId", -1));
		if (g == null) return html("商品详情", "<p>商品不存在</p>");
		StringBuilder b = new StringBuilder("<p>").append(esc(g.getString("intro"))).append("</p>");
		for (int k = 1; k <= g.optInt("pics", 1); k++) b.append("<p><img style=\"width:100%\" src=\"").append(img(r, pic(g, k))).append("\"></p>");
		return html(g.getString("name"), b.toString());
	}

	private Object goodParams(Req r) throws Exception {
		JSONObject g = goods.get(r.num("goodId", -1));
		if (g == null) return html("商品参数", "<p>商品不存在</p>");
		StringBuilder b = new StringBuilder("<table border=\"1\" cellpadding=\"4\">");
		row(b, "分类", byId(categories, g.getInt("typeId")).getString("name"));
		row(b, "品牌", brands.get(g.getInt("pinpaiId")).getString("name"));
		for (JSONObject m : list(g.getJSONArray("models"))) {
			row(b, describe(m), "￥" + num(m.getDouble("price")) + "（电商价 ￥" + num(m.getDouble("price2")) + "）");
		}
		return html(g.getString("name") + " 参数", b.append("</table>").toString());
	}

	// ---------------------------------------------------------------- help pages

	private Object helpList(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject q : list(data.getJSONArray("questions"))) {
			if (q.getInt("typeId") == r.num("typeId", -1)) out.put(obj("id", q.getString("id"), "title", q.getString("title")));
		}
		return ok("questions", out);
	}

	private Object question(Req r) throws Exception {
		for (JSONObject q : list(data.getJSONArray("questions"))) {
			if (q.getInt("id") == r.num("id", -1)) return html(q.getString("title"), "<p>" + esc(q.getString("answer")) + "</p>");
		}
		return html("常见问题", "<p>问题不存在</p>");
	}

	private Object aboutUs(Req r) throws Exception {
		for (JSONObject p : list(data.getJSONArray("pages"))) {
			if (p.getInt("typeId") == r.num("typeId", -1)) return html(p.getString("title"), "<p>" + p.getString("body") + "</p>");
		}
		return html("星分期", "<p>页面不存在</p>");
	}

	// ---------------------------------------------------------------- favourites, orders, bills

	private Object collect(Req r) throws Exception {
		JSONObject u = user(r);
		JSONObject g = goods.get(r.num("goodId", -1));
		if (g == null) return result("商品不存在");
		if (favorite(u, g.getInt("id")) == null) favorites.add(obj("userId", u.getInt("id"), "goodId", g.getInt("id")));
		return ok();
	}

	private Object noCollect(Req r) throws Exception {
		JSONObject f = favorite(user(r), r.num("goodId", -1));
		if (f == null) return result("该商品未收藏");
		favorites.remove(f);
		return ok();
	}

	private Object myFavorites(Req r) throws Exception {
		JSONArray out = new JSONArray();
		int uid = user(r).getInt("id");
		for (JSONObject f : favorites) {
			JSONObject g = goods.get(f.getInt("goodId"));
			if (f.getInt("userId") == uid && g != null) out.put(summary(g, r));
		}
		return ok("datalist", out);
	}

	/** goodId, id (model), biliId, monthId: a new order waiting for review (state 0). */
	private Object buy(Req r) throws Exception {
		JSONObject u = userOrNull(r);
		if (u == null) return result("请先登录");
		JSONObject g = goods.get(r.num("goodId", -1));
		if (g == null) return result("商品不存在");
		if (byId(list(g.getJSONArray("models")), r.num("id", -1)) == null) return result("请选择商品规格");
		if (byId(ratiosOf(g), r.num("biliId", -1)) == null) return result("请选择首付比例");
		if (byId(monthsOf(g), r.num("monthId", -1)) == null) return result("请选择分期月数");
		JSONObject o = obj("id", nextId(orders), "userId", u.getInt("id"), "goodId", g.getInt("id"), "modelId", r.num("id", -1),
				"biliId", r.num("biliId", -1), "monthId", r.num("monthId", -1), "state", 0, "paid", 0, "addTime", now());
		orders.add(o);
		return ok("orderId", o.getString("id"), "orderNo", orderNo(o));
	}

	private Object myOrders(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : newestFirst(orders, user(r))) {
			Terms t = new Terms(o);
			out.put(obj("id", o.getString("id"), "goodId", o.getString("goodId"), "Gname", t.good.getString("name"), "Gtmiaoshu", t.describe(),
					"orderNo", orderNo(o), "Shoufu", money(t.shoufu), "yuefu", money(t.yuefu), "Yueshu", String.valueOf(t.n),
					"addTime", o.getString("addTime"), "State", o.getString("state")));
		}
		return ok("orderList", out);
	}

	/** id: an approved order (state 1) is received and done (state 3). */
	private Object receiveGoods(Req r) throws Exception {
		JSONObject o = own(orders, user(r), r.num("id", -1));
		if (o == null) return result("订单不存在");
		if (o.getInt("state") != 1) return result("只有审核通过的订单才能确认收货");
		o.put("state", 3);
		return ok();
	}

	/** Bills are the approved (1) and done (3) orders; keys as MyActivity_ZhangDan_XQ reads its extras. */
	private Object myBills(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : newestFirst(orders, user(r))) {
			if (o.getInt("state") != 1 && o.getInt("state") != 3) continue;
			Terms t = new Terms(o);
			out.put(obj("id", o.getString("id"), "orderNo", orderNo(o), "addTime", o.getString("addTime"), "name", t.good.getString("name"),
					"type", t.describe(), "Shoufu", money(t.shoufu), "yuefu", money(t.yuefu), "Yueshu", String.valueOf(t.n),
					"paid", String.valueOf(Math.min(o.getInt("paid"), t.n)), "State", o.getString("state")));
		}
		return ok("orderList", out); // MyActivity_Zhangdan reads orderList
	}

	/** id: the repayment rows of one bill, one per month, computed from its order. */
	private Object myBill(Req r) throws Exception {
		JSONObject o = own(orders, user(r), r.num("id", -1));
		if (o == null || (o.getInt("state") != 1 && o.getInt("state") != 3)) return result("账单不存在");
		Terms t = new Terms(o);
		JSONArray rows = new JSONArray();
		for (int i = 1; i <= t.n; i++) {
			boolean paid = i <= o.getInt("paid");
			rows.put(obj("orderno", orderNo(o), "gname", t.good.getString("name"), "seq", String.valueOf(i), "yueshu", String.valueOf(t.n),
					"yuefu", money(t.yuefu), "shifu", money(paid ? t.yuefu : 0), "left", money(t.yuefu * (t.n - i)),
					"sum", money(t.yuefu * t.n), "state", paid ? "已还" : "未还"));
		}
		return ok("billlist", rows);
	}

	// ---------------------------------------------------------------- 全网购 reservations

	private Object reserveInit(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (String m : strings(data.getJSONArray("reserveMonths"))) out.put(obj("id", m, "num", m)); // QuanWangGouActivity sends id "1" for 1 month
		return ok("months", out);
	}

	/** goodLink and beizhu percent-encoded once more by the client; price1, price2 (down payment), yueshu. */
	private Object reserve(Req r) throws Exception {
		JSONObject u = user(r);
		String link = r.twice("goodLink"), note = r.twice("beizhu");
		double all = dbl(r.p("price1")), first = dbl(r.p("price2"));
		if (link.isEmpty()) return result("链接不能为空");
		if (!(all > 0)) return result("价格格式不正确");
		if (!(first >= 0) || first > all) return result("首付应在 0 与价格之间");
		if (!strings(data.getJSONArray("reserveMonths")).contains(r.p("yueshu"))) return result("请选择分期月数");
		JSONObject x = obj("id", nextId(reserves), "userId", u.getInt("id"), "Link", link, "allPrice", num(all), "firstPrice", num(first),
				"Yueshu", r.p("yueshu"), "beizhu", note, "addtime", now());
		reserves.add(x);
		return ok("id", x.getString("id"));
	}

	private Object myReserves(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject x : newestFirst(reserves, user(r))) {
			out.put(obj("id", x.getString("id"), "addtime", x.getString("addtime"), "Link", x.getString("Link"), "allPrice", x.getString("allPrice"),
					"firstPrice", x.getString("firstPrice"), "Yueshu", x.getString("Yueshu"), "beizhu", x.getString("beizhu")));
		}
		return ok("orderList", out);
	}

	private Object deleteReserve(Req r) throws Exception {
		JSONObject x = own(reserves, user(r), r.num("id", -1));
		if (x == null) return result("预订不存在");
		reserves.remove(x);
		return ok();
	}

	// ---------------------------------------------------------------- messages

	private Object myMessages(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : newestFirst(messages, user(r))) {
			out.put(obj("id", m.getString("id"), "title", m.getString("title"), "time", m.getString("time"), "read", m.optBoolean("read") ? "1" : "0"));
		}
		return ok("List", out, "messageCount", String.valueOf(unread(user(r))));
	}

	private Object message(Req r) throws Exception {
		JSONObject m = own(messages, user(r), r.num("id", -1));
		if (m == null) return result("消息不存在");
		m.put("read", true);
		return ok("id", m.getString("id"), "title", m.getString("title"), "time", m.getString("time"), "info", m.getString("info"));
	}

	private Object deleteMessage(Req r) throws Exception {
		JSONObject m = own(messages, user(r), r.num("id", -1));
		if (m == null) return obj("result", "fail", "Code", "1");
		messages.remove(m);
		return ok();
	}

	// ---------------------------------------------------------------- accounts

	/** tel: a fresh code; standing in for the SMS gateway it is printed on the console. */
	private Object sendMsg(Req r) throws Exception {
		String tel = r.p("tel");
		if (!PHONE.matcher(tel).matches()) return result("手机号码格式错误");
		if (find(users, "phone", tel) != null) return result("该手机号已注册");
		sendCode(tel);
		return ok();
	}

	/** username (email), tel, code: checked, then the province -> city -> school tree. */
	private Object registe(Req r) throws Exception {
		String error = checkNewUser(r.p("username"), r.p("tel"), r.p("code"));
		return error != null ? result(error) : ok("provinceList", data.getJSONArray("provinces"));
	}

	/** Form POST; truename, schoolName and address percent-encoded once more by the client. */
	private Object finishRegist(Req r) throws Exception {
		String email = r.p("username"), tel = r.p("tel"), name = r.twice("truename"), address = r.twice("address");
		String error = checkNewUser(email, tel, r.p("code"));
		if (error != null) return result(error);
		if (r.p("password").isEmpty()) return result("密码不能为空");
		if (name.isEmpty()) return result("真实姓名不能为空");
		if (!CARD.matcher(r.p("card")).matches()) return result("身份证号格式错误");
		if (address.isEmpty()) return result("联系地址不能为空");
		String school = schoolName(r.num("schoolId", -1));
		if (school == null) return result("所在学校不能为空");
		int id = nextId(users);
		users.add(obj("id", id, "username", email, "password", r.p("password"), "phone", tel, "truename", name, "sex", r.num("sex", 1),
				"card", r.p("card"), "schoolId", r.num("schoolId", -1), "schoolName", school, "address", address,
				"xuehao", JSONObject.NULL, "intoYear", JSONObject.NULL, "className", JSONObject.NULL, "telphoneverify", 1, "emailverify", 0));
		codes.remove(tel);
		messages.add(obj("id", nextId(messages), "userId", id, "title", "欢迎加入星分期", "info", name + "，您的账户 " + email + " 已注册成功。",
				"time", now(), "read", false));
		return ok("userId", String.valueOf(id));
	}

	/** username (email), password: a new session cookie and the user's fields. */
	private Object login(Req r) throws Exception {
		JSONObject u = find(users, "username", r.p("username"));
		if (u == null || !u.getString("password").equals(r.p("password"))) return result("邮箱或密码错误");
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) sid.append(String.format("%02X", x));
		r.newSid = sid.toString();
		sessions.put(r.newSid, u.getInt("id"));
		return ok("userId", u.getString("id"), "username", u.getString("username"), "truename", text(u, "truename"), "phone", u.getString("phone"),
				"address", text(u, "address"), "telphoneverify", u.getString("telphoneverify"), "emailverify", u.getString("emailverify"),
				"messageCount", String.valueOf(unread(u)));
	}

	/** username (email): sends a code to the account's phone for app_resetPassword. */
	private Object findPassword(Req r) throws Exception {
		JSONObject u = find(users, "username", r.p("username"));
		if (u == null) return result("该邮箱未注册");
		sendCode(u.getString("phone"));
		String phone = u.getString("phone");
		return ok("phone", phone.substring(0, 3) + "****" + phone.substring(7));
	}

	private Object resetPassword(Req r) throws Exception {
		JSONObject u = find(users, "username", r.p("username"));
		if (u == null) return result("该邮箱未注册");
		if (!r.p("code").equals(codes.get(u.getString("phone")))) return result("验证码错误");
		if (r.p("password").isEmpty()) return result("新密码不能为空");
		u.put("password", r.p("password"));
		codes.remove(u.getString("phone"));
		return ok();
	}

	private Object updatePassword(Req r) throws Exception {
		JSONObject u = user(r);
		if (!u.getString("password").equals(r.p("oldPassword"))) return result("原密码错误");
		if (r.p("newPassword").isEmpty()) return result("新密码不能为空");
		u.put("password", r.p("newPassword"));
		return ok();
	}

	/** Push channel of the device (no caller yet): every parameter but dd is kept with the user. */
	private Object updateAppId(Req r) throws Exception {
		JSONObject u = user(r), push = new JSONObject();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!e.getKey().equals("dd")) push.put(e.getKey(), e.getValue());
		}
		u.put("push", push);
		return ok();
	}

	private Object personCenter(Req r) throws Exception {
		JSONObject u = user(r);
		JSONArray out = new JSONArray();
		for (JSONObject o : newestFirst(orders, u)) {
			Terms t = new Terms(o);
			out.put(obj("goodName", t.good.getString("name"), "goodType", t.describe(), "orderid", orderNo(o), "State", o.getString("state")));
		}
		return ok("truename", text(u, "truename"), "username", u.getString("username"), "orderList", out);
	}

	private Object safeCenter(Req r) throws Exception {
		JSONObject u = user(r);
		return ok("phoneNo", u.getString("phone"), "username", u.getString("username"), "telphoneverify", u.getString("telphoneverify"),
				"emailverify", u.getString("emailverify"));
	}

	private static final String[][] PROFILE = { { "Truename", "truename" }, { "Card", "card" }, { "Xuehao", "xuehao" },
			{ "Address", "address" }, { "intoYear", "intoYear" }, { "className", "className" } };

	/** Unset fields answer the text "null", which MyActivity_Updata shows as an empty field. */
	private Object profile(Req r) throws Exception {
		JSONObject u = user(r), out = ok();
		for (String[] f : PROFILE) out.put(f[0], text(u, f[1]).isEmpty() ? "null" : text(u, f[1]));
		return out;
	}

	private Object updateProfile(Req r) throws Exception {
		JSONObject u = user(r);
		if (!r.p("card").isEmpty() && !CARD.matcher(r.p("card")).matches()) return result("身份证号码格式错误");
		for (String[] f : PROFILE) u.put(f[1], r.p(f[1]).isEmpty() ? JSONObject.NULL : r.p(f[1]));
		return ok();
	}

	// ---------------------------------------------------------------- helpers

	/** The price terms of an order, computed from its model, down-payment ratio and months. */
	private final class Terms {
		final JSONObject good, model;
		final double shoufu, yuefu;
		final int n;

		Terms(JSONObject o) throws JSONException {
			good = goods.get(o.getInt("goodId"));
			model = byId(list(good.getJSONArray("models")), o.getInt("modelId"));
			JSONObject m = months.get(o.getInt("monthId"));
			double price = model.getDouble("price"), ratio = ratios.get(o.getInt("biliId")).getDouble("num");
			n = m.getInt("num");
			shoufu = price * ratio / 100;
			yuefu = monthly(price, ratio, m);
		}

		String describe() throws JSONException {
			return Shop.describe(model);
		}
	}

	private JSONObject summary(JSONObject g, Req r) throws JSONException {
		double price = g.getDouble("price"), best = Double.MAX_VALUE, minRatio = 100;
		JSONObject bestMonth = null;
		for (JSONObject x : ratiosOf(g)) {
			minRatio = Math.min(minRatio, x.getDouble("num"));
			for (JSONObject m : monthsOf(g)) {
				double y = monthly(price, x.getDouble("num"), m);
				if (y < best) {
					best = y;
					bestMonth = m;
				}
			}
		}
		String id = g.getString("id"), name = g.getString("name"), te = g.optInt("temai") > 0 ? "1" : "0", hot = g.optString("isHot", "0");
		String p1 = num(price), p2 = num(g.getDouble("price2")), yuefu = money(best), n = bestMonth.getString("num");
		return obj("id", id, "goodId", id, "name", name, "goodName", name, "imageUrl", img(r, pic(g, 1)), "isHot", hot,
				"istemai", te, "isTe", te, "price", p1, "Price1", p1, "price2", p2, "Price2", p2, "yuefu", yuefu, "Yuefu", yuefu,
				"yueshu", n, "Yueshu", n, "shoufu", minRatio == 0 ? "0" : "1", "lixi", num(bestMonth.getDouble("interest")));
	}

	private static double monthly(double price, double ratio, JSONObject month) throws JSONException {
		return price * (1 - ratio / 100) / month.getInt("num") * (1 + month.getDouble("interest") / 100);
	}

	/** Every colour x memory x version of a good as a model with its own id and prices. */
	private static JSONArray models(JSONObject g) throws JSONException {
		JSONArray out = new JSONArray();
		// combinations the shop does not sell, as "colour memory version"
		List<String> missing = g.has("missing") ? strings(g.getJSONArray("missing")) : new ArrayList<String>();
		int k = 0;
		for (Object[] c : options(g.optJSONArray("colors"))) {
			for (Object[] m : options(g.optJSONArray("memories"))) {
				for (Object[] v : options(g.optJSONArray("versions"))) {
					if (missing.contains(c[0] + " " + m[0] + " " + v[0])) continue;
					double add = (Double) c[1] + (Double) m[1] + (Double) v[1];
					out.put(obj("id", g.getInt("id") * 100 + ++k, "color", c[0], "memory", m[0], "version", v[0],
							"price", g.getDouble("price") + add, "price2", g.getDouble("price2") + add));
				}
			}
		}
		return out;
	}

	/** (name, price add) pairs; a good without this choice has the one option ("", 0). */
	private static List<Object[]> options(JSONArray a) throws JSONException {
		List<Object[]> out = new ArrayList<Object[]>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			out.add(o == null ? new Object[] { a.getString(i), 0.0 } : new Object[] { o.getString("name"), o.optDouble("add", 0) });
		}
		if (out.isEmpty()) out.add(new Object[] { "", 0.0 });
		return out;
	}

	private static String describe(JSONObject model) throws JSONException {
		return (model.getString("color") + " " + model.getString("memory") + " " + model.getString("version")).trim().replaceAll(" +", " ");
	}

	private List<JSONObject> ratiosOf(JSONObject g) throws JSONException {
		return pick(ratios, g.has("ratios") ? g.getJSONArray("ratios") : data.getJSONArray("defaultRatios"));
	}

	private List<JSONObject> monthsOf(JSONObject g) throws JSONException {
		return pick(months, g.has("months") ? g.getJSONArray("months") : data.getJSONArray("defaultMonths"));
	}

	private static List<JSONObject> pick(Map<Integer, JSONObject> all, JSONArray ids) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) out.add(all.get(ids.getInt(i)));
		return out;
	}

	private JSONArray page(List<JSONObject> hits, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		int from = (Math.max(r.num("pageNo", 1), 1) - 1) * pageSize;
		for (int i = from; i < hits.size() && i < from + pageSize; i++) out.put(summary(hits.get(i), r));
		return out;
	}

	/** "2000-3499" (a trailing 元 allowed) as {2000, 3499}; "-1", "" or anything else is no filter. */
	private static double[] extent(String s) {
		String[] p = s.replace("元", "").split("-");
		if (p.length != 2 || p[0].isEmpty()) return null;
		double lo = dbl(p[0]), hi = dbl(p[1]);
		return Double.isNaN(lo) || Double.isNaN(hi) ? null : new double[] { lo, hi };
	}

	private String schoolName(int id) throws JSONException {
		for (JSONObject p : list(data.getJSONArray("provinces"))) {
			for (JSONObject c : list(p.getJSONArray("City"))) {
				for (JSONObject s : list(c.getJSONArray("school"))) {
					if (s.getInt("id") == id) return s.getString("name");
				}
			}
		}
		return null;
	}

	private String checkNewUser(String email, String tel, String code) throws JSONException {
		if (!EMAIL.matcher(email).matches()) return "邮箱格式错误";
		if (find(users, "username", email) != null) return "该邮箱已注册";
		if (!PHONE.matcher(tel).matches()) return "手机号码格式错误";
		if (find(users, "phone", tel) != null) return "该手机号已注册";
		if (!code.equals(codes.get(tel))) return "验证码错误";
		return null;
	}

	private void sendCode(String tel) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		System.out.println("[shopserver] SMS code for " + tel + ": " + code);
	}

	private JSONObject userOrNull(Req r) throws JSONException {
		Integer id = r.sid == null ? null : sessions.get(r.sid);
		return id == null ? null : byId(users, id);
	}

	private JSONObject user(Req r) throws JSONException, NoSession {
		JSONObject u = userOrNull(r);
		if (u == null) throw new NoSession();
		return u;
	}

	private int unread(JSONObject u) throws JSONException {
		int n = 0;
		for (JSONObject m : messages) {
			if (m.getInt("userId") == u.getInt("id") && !m.optBoolean("read")) n++;
		}
		return n;
	}

	private JSONObject favorite(JSONObject u, int goodId) throws JSONException {
		for (JSONObject f : favorites) {
			if (f.getInt("userId") == u.getInt("id") && f.getInt("goodId") == goodId) return f;
		}
		return null;
	}

	/** The user's own record with this id, or null. */
	private static JSONObject own(List<JSONObject> records, JSONObject u, int id) throws JSONException {
		JSONObject x = byId(records, id);
		return x != null && x.getInt("userId") == u.getInt("id") ? x : null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records, JSONObject u) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : records) {
			if (x.getInt("userId") == u.getInt("id")) out.add(0, x);
		}
		return out;
	}

	private static JSONObject byId(List<JSONObject> records, int id) throws JSONException {
		for (JSONObject x : records) {
			if (x.getInt("id") == id) return x;
		}
		return null;
	}

	private static JSONObject find(List<JSONObject> records, String key, String value) throws JSONException {
		for (JSONObject x : records) {
			if (x.getString(key).equalsIgnoreCase(value)) return x;
		}
		return null;
	}

	private static int nextId(List<JSONObject> records) throws JSONException {
		int max = 0;
		for (JSONObject x : records) max = Math.max(max, x.getInt("id"));
		return max + 1;
	}

	private static String orderNo(JSONObject o) throws JSONException {
		return "XF" + o.getString("addTime").replaceAll("\\D", "").substring(0, 8) + String.format("%04d", o.getInt("id"));
	}

	/** A field's text, "" when unset. */
	private static String text(JSONObject u, String key) {
		return u.isNull(key) ? "" : u.optString(key);
	}

	private static String img(Req r, String path) {
		return "http://" + r.host + path;
	}

	private static String pic(JSONObject g, int k) throws JSONException {
		return "/images/goods/" + g.getInt("id") + "/" + k + ".png";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** 5288.0 -> "5288", 5.5 -> "5.5". */
	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
		return out;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
		return out;
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok(Object... kv) throws JSONException {
		return obj(kv).put("result", "ok");
	}

	private static JSONObject result(String text) throws JSONException {
		return obj("result", text);
	}

	private static void row(StringBuilder b, String k, String v) {
		b.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(v)).append("</td></tr>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
