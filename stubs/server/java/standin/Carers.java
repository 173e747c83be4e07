/*
 * Part of the backend stand-in (see BackendServer): the home page (adverts, hot topics, centre
 * image), the discover tab's paper tabs and papers, and carers: listing with sort and paging,
 * details, comments, periods of a date, reservations and the orders they make.
 */
package standin;

import static standin.BackendServer.err;
import static standin.BackendServer.obj;
import static standin.BackendServer.ok;
import static standin.BackendServer.page;
import static standin.BackendServer.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Carers {

	private final BackendServer b;

	Carers(BackendServer b) {
		this.b = b;
	}

	Object act(String action, Map<String, String> p) {
		switch (action) {
		case "advertise": return advertise(p);
		case "hotPaperList": return ok(obj("list", page(b.list("hotTopics"), page(p), b.pageSize("hot"))));
		case "qryFirstImage": return ok(obj("list", b.seed.getString("centreImage")));
		case "papertab": return ok(obj("list", tabs()));
		case "paperlist": return paperlist(p);
		case "qryNurseList": return qryNurseList(p);
		case "nursedetail": return nursedetail(p);
		case "commentlist": return commentlist(p);
		case "nurseperiod": return nurseperiod(p);
		case "reserve": return reserve(p);
		case "orderlist": return orderlist(p);
		default: return null;
		}
	}

	private Object advertise(Map<String, String> p) {
		JSONArray list = new JSONArray();
		for (JSONObject a : b.list("adverts")) {
			if (a.getString("type").equals(s(p, "type"))) {
				list.add(obj("title", a.getString("title"), "picture", a.getString("picture"), "url", a.getString("url")));
			}
		}
		return ok(obj("advertise", list));
	}

	private JSONArray tabs() {
		JSONArray list = new JSONArray();
		for (JSONObject t : b.tabs) {
			list.add(obj("id", t.getString("id"), "tab", t.getString("tab")));
		}
		return list;
	}

	/** tabid: a tab's id or name; city: papers of that city and of every city; newest first. */
	private Object paperlist(Map<String, String> p) {
		String tab = null, city = s(p, "city");
		for (JSONObject t : b.tabs) {
			if (t.getString("id").equals(s(p, "tabid")) || t.getString("tab").equals(s(p, "tabid"))) {
				tab = t.getString("id");
			}
		}
		if (tab == null) {
			return err("没有这个栏目");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject paper : b.papers) {
			String c = paper.getString("city");
			if (tab.equals(paper.getString("tab")) && (c.isEmpty() || city.isEmpty() || city.startsWith(c))) {
				found.add(obj("id", paper.getString("id"), "title", paper.getString("title"), "picture",
						paper.getString("picture"), "url", paper.getString("url"), "datetime", paper.getString("datetime")));
			}
		}
		found.sort((x, y) -> y.getString("datetime").compareTo(x.getString("datetime")));
		return ok(page(found, page(p), b.pageSize("papers")));
	}

	// ---- carers ----

	private JSONObject carer(String id) {
		for (JSONObject c : b.carers) {
			if (c.getString("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static int minPrice(JSONObject c) {
		int min = Integer.MAX_VALUE;
		for (Object o : c.getJSONArray("packages")) {
			min = Math.min(min, ((JSONObject) o).getIntValue("price"));
		}
		return min;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double num(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Carers of a profession good at goodat (any when empty or 全部), sorted by type: 距离 (nearest
	 * first, when lat/lng is a fix), 价格 (lowest package price, orderby asc or desc) or 星级 (most
	 * stars first), a page at a time.
	 */
	private Object qryNurseList(Map<String, String> p) {
		String goodat = s(p, "goodat").trim(), type = s(p, "type");
		final double lat = num(s(p, "lat")), lng = num(s(p, "lng"));
		final boolean located = lat != 0 || lng != 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : b.carers) {
			if (c.getString("profession").equals(s(p, "profession"))
					&& (goodat.isEmpty() || "全部".equals(goodat) || c.getJSONArray("goodat").contains(goodat))) {
				found.add(c);
			}
		}
		Comparator<JSONObject> order = null;
		if ("价格".equals(type)) {
			order = Comparator.comparingInt(Carers::minPrice);
			if (!"asc".equals(s(p, "orderby"))) {
				order = order.reversed();
			}
		} else if ("星级".equals(type)) {
			order = Comparator.comparingInt((JSONObject c) -> c.getIntValue("score")).reversed();
		} else if (located) {
			order = Comparator.comparingDouble((JSONObject c) -> km(lat, lng, c.getDoubleValue("lat"), c.getDoubleValue("lng")));
		}
		if (order != null) {
			found.sort(order);
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : page(found, page(p), b.pageSize("carers"))) {
			String distance = "未知";
			if (located) {
				double d = km(lat, lng, c.getDoubleValue("lat"), c.getDoubleValue("lng"));
				distance = d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d);
			}
			list.add(obj("id", c.getString("id"), "name", c.getString("name"), "avatar", c.getString("avatar"),
					"profession", c.getString("profession"), "distance", distance,
					"goodat", String.join(",", c.getJSONArray("goodat").toJavaList(String.class)),
					"price", String.valueOf(minPrice(c)), "full", c.getString("full"),
					"official", c.getString("official"), "score", c.getString("score")));
		}
		return ok(obj("list", list));
	}

	private List<JSONObject> commentsOf(String carer, String type) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : b.comments) {
			int star = c.getIntValue("star");
			boolean kind = "1".equals(type) ? !c.getString("picture").isEmpty()
					: "2".equals(type) ? star >= 4 : "3".equals(type) ? star == 3 : "4".equals(type) ? star <= 2 : true;
			if (c.getString("carer").equals(carer) && kind) {
				found.add(c);
			}
		}
		return found;
	}

	private Object nursedetail(Map<String, String> p) {
		JSONObject c = carer(s(p, "id"));
		if (c == null) {
			return err("没有这位阿姨");
		}
		JSONObject pages = b.seed.getJSONObject("pages");
		String id = c.getString("id");
		JSONObject counts = obj("total", "" + commentsOf(id, "0").size(), "picture", "" + commentsOf(id, "1").size(),
				"good", "" + commentsOf(id, "2").size(), "soso", "" + commentsOf(id, "3").size(),
				"bad", "" + commentsOf(id, "4").size());
		return ok(obj("basic", obj("name", c.getString("name"), "age", c.getString("age"),
				"education", c.getString("education"), "census", c.getString("census"), "address", c.getString("address")),
				"goodat", String.join(",", c.getJSONArray("goodat").toJavaList(String.class)),
				"servingarea", String.join(",", c.getJSONArray("servingarea").toJavaList(String.class)),
				"servingstandard", pages.getString("standard").replace("{id}", id),
				"auth", pages.getString("auth").replace("{id}", id),
				"packages", c.getJSONArray("packages"), "towbabyprice", c.getString("towbabyprice"),
				"commentcount", counts));
	}

	/** type 0 all, 1 with a picture, 2 good (4-5 stars), 3 so-so (3), 4 bad (1-2). */
	private Object commentlist(Map<String, String> p) {
		if (carer(s(p, "ayi_id")) == null) {
			return err("没有这位阿姨");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : page(commentsOf(s(p, "ayi_id"), s(p, "type")), page(p), b.pageSize("comments"))) {
			list.add(obj("username", c.getString("username"), "avatar", c.getString("avatar"), "content",
					c.getString("content"), "star", c.getString("star"), "picture", c.getString("picture"),
					"datetime", c.getString("datetime")));
		}
		return ok(list);
	}

	// ---- booking ----

	private boolean taken(String carer, String date, String period) {
		for (JSONObject o : b.orders) {
			if (o.getString("nurseid").equals(carer) && o.getString("date").equals(date) && o.getString("period").equals(period)) {
				return true;
			}
		}
		return false;
	}

	private static LocalDate day(String yyyyMMdd) {
		try {
			return LocalDate.parse(yyyyMMdd.trim(), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The periods of a date (yyyyMMdd): busy when the carer is full, the date is past or it is booked. */
	private Object nurseperiod(Map<String, String> p) {
		JSONObject c = carer(s(p, "id"));
		LocalDate day = day(s(p, "date"));
		if (c == null) {
			return err("没有这位阿姨");
		}
		if (day == null) {
			return err("日期不正确");
		}
		boolean closed = "1".equals(c.getString("full")) || day.isBefore(LocalDate.now());
		JSONArray list = new JSONArray();
		for (Object period : b.seed.getJSONArray("periods")) {
			boolean busy = closed || taken(c.getString("id"), s(p, "date").trim(), (String) period);
			list.add(obj("period", period, "busy", busy ? "1" : "0"));
		}
		return ok(obj("list", list));
	}

	/** Books a free period of a date with the package of that times (and days, if sent): a new order. */
	private Object reserve(Map<String, String> p) {
		JSONObject u = b.byUid(s(p, "uid")), c = carer(s(p, "id"));
		String date = s(p, "date").trim(), period = s(p, "period").trim();
		LocalDate day = day(date);
		if (u == null) {
			return err("请先登录");
		} else if (c == null) {
			return err("没有这位阿姨");
		} else if ("1".equals(c.getString("full"))) {
			return err("该阿姨已约满");
		} else if (day == null || day.isBefore(LocalDate.now())) {
			return err("请选择今天或以后的日期");
		} else if (!b.seed.getJSONArray("periods").contains(period)) {
			return err("请选择服务时间");
		} else if (taken(c.getString("id"), date, period)) {
			return err("该时段已被预约");
		} else if (s(p, "address").trim().isEmpty()) {
			return err("请选择服务地点");
		} else if (s(p, "contact").trim().isEmpty()) {
			return err("请填写联系人");
		}
		JSONObject pack = null;
		for (Object o : c.getJSONArray("packages")) {
			JSONObject k = (JSONObject) o;
			if (pack == null && k.getString("times").equals(s(p, "times").trim())
					&& (s(p, "days").isEmpty() || k.getString("days").equals(s(p, "days").trim()))) {
				pack = k;
			}
		}
		if (pack == null) {
			return err("请选择套餐");
		}
		String address = (s(p, "address").trim() + " " + s(p, "addressdetail").trim()).trim();
		JSONObject order = obj("id", String.valueOf(BackendServer.nextId(b.orders)), "uid", u.getString("uid"),
				"nurseid", c.getString("id"), "date", date, "period", period, "price", pack.getString("price"),
				"address", address, "contact", s(p, "contact").trim(), "phone", s(p, "phone").trim(),
				"remark", s(p, "desc").trim(), "createtime", now("yyyy-MM-dd HH:mm:ss"));
		b.orders.add(order);
		return ok(orderJson(order));
	}

	private JSONObject orderJson(JSONObject o) {
		JSONObject c = carer(o.getString("nurseid"));
		return obj("id", o.getString("id"), "nurseid", o.getString("nurseid"), "nursename", c.getString("name"),
				"type", c.getString("profession"), "date", o.getString("date"), "period", o.getString("period"),
				"price", o.getString("price"), "address", o.getString("address"), "contact", o.getString("contact"),
				"phone", o.getString("phone"), "remark", o.getString("remark"), "createtime", o.getString("createtime"));
	}

	/** The user's orders, newest first. */
	private Object orderlist(Map<String, String> p) {
		JSONObject u = b.authed(p);
		if (u == null) {
			return err(BackendServer.TOKEN_MSG);
		}
		JSONArray list = new JSONArray();
		for (int i = b.orders.size() - 1; i >= 0; i--) {
			if (b.orders.get(i).getString("uid").equals(u.getString("uid"))) {
				list.add(orderJson(b.orders.get(i)));
			}
		}
		return ok(list);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static long millis(String datetime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datetime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
