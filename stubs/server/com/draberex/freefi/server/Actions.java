/* Small replacement of the freefi backend, for running and testing the app on this machine: the actions that the app calls. */
package com.draberex.freefi.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.server.Store.Address;
import com.draberex.freefi.server.Store.Demand;
import com.draberex.freefi.server.Store.Fare;
import com.draberex.freefi.server.Store.Invoice;
import com.draberex.freefi.server.Store.Line;
import com.draberex.freefi.server.Store.Order;
import com.draberex.freefi.server.Store.Passenger;
import com.draberex.freefi.server.Store.Seg;
import com.draberex.freefi.server.Store.Sms;
import com.draberex.freefi.server.Store.User;

/**
 * The 35 actions of the small replacement of the freefi backend, for running and testing the app
 * on this machine. Each answer is {status, message, data} computed from the {@link Store} and the
 * parameters; status is "1" for success, "0" for failure (and "2" for a matched demand).
 */
class Actions {

	private final Store s;

	Actions(Store s) {
		this.s = s;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> reply(String status, String message, Object data) {
		return m("status", status, "message", message, "data", data);
	}

	static Map<String, Object> ok(String message, Object data) {
		return reply("1", message, data);
	}

	static Map<String, Object> no(String message) {
		return reply("0", message, null);
	}

	/** Runs one action; q holds the merged parameters, file the uploaded picture (or null). */
	Map<String, Object> run(String action, Map<String, String> q, FreefiServer.Part file) {
		s.expire();
		Q p = new Q(q);
		User u = s.users.get(p.get("userid"));
		switch (action == null ? "" : action) {
		// accounts
		case "login": {
			User v = byPhone(p.get("phone"));
			if (v == null || v.pwd == null || !v.pwd.equals(p.get("pwd")))
				return no("用户名或密码错误");
			return ok("登录成功", user(v, true));
		}
		case "wechatLogin": {
			String type = p.get("type"), openid = p.get("openid");
			if (!type.equals("wechat") && !type.equals("koukou") || openid.isEmpty())
				return no("登录信息有误");
			User v = s.users.values().stream().filter(x -> type.equals(x.type) && openid.equals(x.openid)).findFirst().orElse(null);
			if (v == null) {
				v = new User();
				v.userid = s.id();
				v.type = type;
				v.openid = openid;
				v.nickname = p.get("nickname").isEmpty() ? null : p.get("nickname");
				s.users.put(v.userid, v);
			}
			return ok("登录成功", user(v, false));
		}
		case "sendMessage": {
			String phone = p.get("phone"), type = p.get("type");
			if (!phone.matches("1\\d{10}"))
				return no("请输入有效的手机号码");
			if (!type.equals("regist") && !type.equals("reset"))
				return no("验证码类型有误");
			if (type.equals("regist") && byPhone(phone) != null)
				return no("该手机号已注册");
			if (type.equals("reset") && byPhone(phone) == null)
				return no("该手机号尚未注册");
			Sms m = new Sms();
			m.code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
			m.expires = LocalDateTime.now().plusMinutes(10);
			s.sms.put(type + ":" + phone, m);
			// No SMS gateway here: the text that would be sent goes to stdout.
			System.out.println("[freefi sms] " + phone + " " + type + ": 您的验证码是" + m.code + "，10分钟内有效。");
			return ok("验证码已发送", null);
		}
		case "appRegiste": {
			String phone = p.get("phone"), pwd = p.get("pwd");
			if (byPhone(phone) != null)
				return no("该手机号已注册");
			if (pwd.length() < 6)
				return no("密码不能少于六位");
			String err = code(phone, "regist", p.get("code"));
			if (err != null)
				return no(err);
			User v = new User();
			v.userid = s.id();
			v.phone = phone;
			v.pwd = pwd;
			s.users.put(v.userid, v);
			return ok("注册成功", v.userid);
		}
		case "setNewPwd": {
			User v = byPhone(p.get("phone"));
			if (v == null)
				return no("该手机号尚未注册");
			if (p.get("pwd").length() < 6)
				return no("密码不能少于六位");
			String err = code(v.phone, "reset", p.get("code"));
			if (err != null)
				return no(err);
			v.pwd = p.get("pwd");
			return ok("密码已重置", user(v, true));
		}
		case "updatePwd":
			if (u == null)
				return no("用户不存在");
			if (u.pwd == null || !u.pwd.equals(p.get("old_pwd")))
				return no("原密码错误");
			if (p.get("new_pwd").length() < 6)
				return no("新密码不能少于六位");
			u.pwd = p.get("new_pwd");
			return ok("密码修改成功", null);
		case "supplyUserInfo":
			if (u == null)
				return no("用户不存在");
			u.nickname = q.getOrDefault("nickname", u.nickname);
			u.address = q.getOrDefault("address", u.address);
			u.email = q.getOrDefault("email", u.email);
			u.birthday = q.getOrDefault("birthday", u.birthday);
			return ok("保存成功", null);
		case "userPhoto": {
			if (u == null)
				return no("用户不存在");
			if (file == null || file.data.length == 0)
				return no("未收到图片");
			String name = "upload/u" + u.userid + "-" + s.id() + "." + file.ext();
			s.files.put(name, file.data);
			u.photourl = FreefiServer.BASE + name;
			return ok("上传成功", m("photourl", u.photourl));
		}
		case "backinfo": {
			if (p.get("content").trim().isEmpty())
				return no("反馈内容不能为空");
			Store.Feedback f = new Store.Feedback();
			f.userid = p.get("userid");
			f.content = p.get("content");
			s.feedback.add(f);
			return ok("已提交", null);
		}
		// catalogue
		case "indexImage":
			return ok("", s.pictures.stream().map(x -> m("file_path", FreefiServer.BASE + "img/" + x.name,
					"img_url", FreefiServer.BASE + "page/" + x.id)).collect(Collectors.toList()));
		case "shop":
			return ok("", page(s.lines.values().stream().filter(l -> l.hot).map(this::home).collect(Collectors.toList()), p));
		case "wantgo":
			return ok("", s.lines.values().stream().filter(l -> l.to.equals(p.get("cid"))).map(this::home).collect(Collectors.toList()));
		case "school":
			return ok("", s.schools.stream().map(x -> m("schoolid", x.schoolid, "schoolnamecn", x.schoolnamecn,
					"schoolnameen", x.schoolnameen, "airlineid", x.airlineid)).collect(Collectors.toList()));
		case "schoolLine": {
			Store.School sc = s.schools.stream().filter(x -> x.schoolnamecn.equals(p.get("schoolname"))).findFirst().orElse(null);
			if (sc == null)
				return no("未找到该学校");
			return ok("", page(sc.lines.stream().map(s.lines::get).map(this::home).collect(Collectors.toList()), p));
		}
		case "questionMsg": {
			String type = p.get("type");
			boolean known = s.faqs.stream().anyMatch(f -> f.type.equals(type));
			return ok("", s.faqs.stream().filter(f -> !known || f.type.equals(type))
					.map(f -> m("type", f.type, "title", f.title, "content", f.content)).collect(Collectors.toList()));
		}
		// lines and fares
		case "airlineMsg": {
			Line l = s.lines.get(p.get("lineid"));
			if (l == null)
				return no("航线不存在");
			LocalDate d = Store.day(p.get("date"));
			Fare f = d == null ? null : s.pick(l, d, false);
			return ok("", m("rlist", rule(f), "alist", pipei(l, d, f), "dlist", days(l, false), "vlist", segs(l)));
		}
		case "wfAirlineMsg": {
			Line l = s.lines.get(p.get("lineid")), b = s.lines.get(p.get("blineid"));
			if (l == null || b == null)
				return no("航线不存在");
			LocalDate d = Store.day(p.get("date")), bd = Store.day(p.get("bdate"));
			Fare f = d == null ? null : s.pick(l, d, true);
			Fare bf = bd == null ? null : s.pick(b, bd, f == null || f.trip == 2);
			return ok("", m("rlist", rule(f), "alist", pipei(l, d, f), "blist", pipei(b, bd, bf), "dlist", days(l, true),
					"dblist", days(b, true), "vlist", segs(l), "vblist", segs(b)));
		}
		case "selDate": {
			Line l = s.lines.get(p.get("lineid"));
			if (l == null)
				return no("航线不存在");
			LocalDate d = Store.day(p.get("date"));
			Fare f = d == null ? null : s.pick(l, d, "1".equals(p.get("type")));
			if (f == null)
				return ok("当日无可售票价", null);
			Map<String, Object> r = fare(f, d);
			r.put("lineid", l.id);
			r.put("validendtime", s.deadline(f, d).format(Store.MINUTE));
			return ok("", r);
		}
		case "getRuleList": {
			Fare f = s.fares.get(p.get("fareid"));
			return f == null ? no("票价不存在") : ok("", rule(f));
		}
		// demands
		case "ydticket": {
			if (u == null)
				return no("请先登录");
			Store.City b = s.cities.get(p.get("bcode")), e = s.cities.get(p.get("ecode"));
			if (b == null || e == null)
				return no("请选择出发地和目的地");
			if (b.gid.equals(e.gid))
				return no("请选择不同于起始地国家的目的地");
			String dtype = "2".equals(p.get("dtype")) ? "2" : "1";
			LocalDate bd = Store.day(p.get("bdate")), ed = Store.day(p.get("edate"));
			if (bd == null || bd.isBefore(LocalDate.now()))
				return no("请选择有效的出发日期");
			if (dtype.equals("2") && (ed == null || ed.isBefore(bd)))
				return no("返程日期不能小于启程日期");
			Demand dm = new Demand();
			dm.demandid = s.id();
			dm.userid = u.userid;
			dm.dtype = dtype;
			dm.bcode = b.id;
			dm.ecode = e.id;
			// the app sends names like "北京(北京)"; they are listed as "北京"
			dm.bcity = p.get("bname").isEmpty() ? s.city(b.id) : p.get("bname").replaceAll("\\(.*", "");
			dm.ecity = p.get("ename").isEmpty() ? s.city(e.id) : p.get("ename").replaceAll("\\(.*", "");
			dm.bdate = bd;
			dm.edate = dtype.equals("2") ? ed : null;
			s.demands.put(dm.demandid, dm);
			int n = match(dm).size();
			Map<String, Object> data = m("id", dm.demandid, "dtype", dtype);
			return n > 0 ? reply("2", "已为您匹配到" + n + "条行程", data) : reply("1", "需求已提交，请耐心等待匹配", data);
		}
		case "demandList": {
			List<Demand> all = s.demands.values().stream().filter(x -> x.userid.equals(p.get("userid")))
					.sorted(Comparator.comparing((Demand x) -> Integer.parseInt(x.demandid)).reversed()).collect(Collectors.toList());
			List<Map<String, Object>> r = new ArrayList<>();
			for (Demand x : page(all, p)) {
				match(x);
				r.add(m("demandid", x.demandid, "dtype", x.dtype, "bcity", x.bcity, "ecity", x.ecity, "flytime", x.bdate.format(Store.DAY),
						"turntime", x.edate == null ? "" : x.edate.format(Store.DAY), "ismatch", x.ismatch));
			}
			return ok("", r);
		}
		case "delDemand": {
			Demand x = s.demands.get(p.get("demandid"));
			if (!mine(x, p))
				return no("需求不存在");
			s.demands.remove(x.demandid);
			return ok("删除成功", null);
		}
		case "demandlineList": {
			Demand x = s.demands.get(p.get("demandid"));
			if (!mine(x, p))
				return no("需求不存在");
			return ok("", match(x));
		}
		// orders
		case "saveOrder":
		case "wfSaveOrder":
			return save(u, p, action.equals("wfSaveOrder"));
		case "sureOrder":
		case "orderMsg":
			return detail(s.orders.get(p.get("orderid")));
		case "ordersList": {
			String tab = p.get("otype");
			List<Order> all = s.orders.values().stream().filter(o -> o.userid.equals(p.get("userid")))
					.filter(o -> tab.equals("2") ? o.otype == 0 : tab.equals("3") ? ahead(o) : !tab.equals("4") || o.otype != 0 && !ahead(o))
					.sorted(Comparator.comparing((Order o) -> Integer.parseInt(o.orderid)).reversed()).collect(Collectors.toList());
			return ok("", page(all, p).stream().map(this::row).collect(Collectors.toList()));
		}
		case "delOrder": {
			Order o = s.orders.get(p.get("orderid"));
			if (!mine(o, p))
				return no("订单不存在");
			if (paid(o))
				return no("订单已支付，请申请退票");
			s.orders.remove(o.orderid);
			return ok("订单已删除", null);
		}
		case "orderResList": {
			List<Map<String, Object>> r = new ArrayList<>();
			for (Order o : s.orders.values()) {
				if (!o.userid.equals(p.get("userid")) || o.otype != 1 && o.otype != 5)
					continue;
				Line l = s.lines.get(o.lineid);
				for (Passenger x : o.passengers)
					r.add(m("orderid", o.orderid, "orderno", x.ticknumber, "cnname", x.passengername, "bcity", s.city(l.from),
							"ecity", s.city(l.to), "btime", s.departs(l, o.date).format(Store.MINUTE), "etime", s.lands(l, o.date).format(Store.MINUTE)));
			}
			return ok("", r);
		}
		case "sRefundMsg":
		case "sRerouteMsg": {
			Order o = s.orders.get(p.get("orderid"));
			boolean refund = action.equals("sRefundMsg");
			if (!mine(o, p))
				return no("订单不存在");
			if (o.otype != 1 && o.otype != 5)
				return no(refund ? "该订单不能退票" : "该订单不能改期");
			if (p.get("reason").trim().length() < 5)
				return no("原因不能少于五个字");
			LocalDate nd = Store.day(p.get("newdate"));
			if (!refund && (nd == null || nd.isBefore(LocalDate.now())))
				return no("请选择有效的改期日期");
			o.otype = refund ? 2 : 4;
			o.reason = p.get("reason");
			o.newdate = refund ? null : nd.format(Store.DAY);
			return ok("提交成功", null);
		}
		// passengers, invoices, mailing addresses
		case "getCommonInfoList": {
			Map<String, ?> t = table(p.get("mainname"));
			if (t == null)
				return no("类型有误");
			return ok("", t.values().stream().filter(x -> owner(x).equals(p.get("userid"))).collect(Collectors.toList()));
		}
		case "addCommonInfo":
			return add(u, p);
		case "deleteCommonInfo": {
			Map<String, ?> t = table(p.get("delmainname"));
			if (t == null || !mine(t.get(p.get("delmainid")), p))
				return no("记录不存在");
			t.remove(p.get("delmainid"));
			return ok("删除成功", null);
		}
		default:
			return no("未知的操作：" + action);
		}
	}

	/** The parameters, "" for an absent one. */
	static class Q {
		final Map<String, String> q;

		Q(Map<String, String> q) {
			this.q = q;
		}

		String get(String k) {
			String v = q.get(k);
			return v == null ? "" : v;
		}
	}

	private User byPhone(String phone) {
		return phone == null || phone.isEmpty() ? null
				: s.users.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
	}

	/** Checks and uses up the SMS code; returns the error or null. */
	private String code(String phone, String type, String code) {
		Sms m = s.sms.get(type + ":" + phone);
		if (m == null || !m.code.equals(code))
			return "验证码错误";
		if (LocalDateTime.now().isAfter(m.expires))
			return "验证码已过期，请重新获取";
		s.sms.remove(type + ":" + phone);
		return null;
	}

	/** The login data; a never-set photourl is "" for phone logins and null for QQ/WeChat. */
	private static Map<String, Object> user(User v, boolean phoneLogin) {
		return m("userid", v.userid, "address", v.address, "birthday", v.birthday, "email", v.email, "nickname", v.nickname,
				"photourl", v.photourl == null && phoneLogin ? "" : v.photourl);
	}

	private static <T> List<T> page(List<T> all, Q p) {
		int start = num(p.get("start"), 1), limit = num(p.get("limit"), 20), from = Math.max(start - 1, 0);
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + Math.max(limit, 0)));
	}

	private static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A hot line row: price is the cheapest one-way fare on sale, nums the seed count plus demands for the route. */
	private Map<String, Object> home(Line l) {
		int price = -1;
		for (Fare f : l.fares)
			if ((f.trip == 1 || l.fares.stream().noneMatch(x -> x.trip == 1)) && (price < 0 || f.total() < price))
				for (LocalDate d = LocalDate.now(); !d.isAfter(s.base.plusDays(f.to)); d = d.plusDays(1))
					if (s.validOn(f, d) && s.seatsLeft(f, d) > 0) {
						price = f.total();
						break;
					}
		long want = l.want + s.demands.values().stream().filter(d -> d.bcode.equals(l.from) && d.ecode.equals(l.to)).count();
		return m("lineid", l.id, "bcity", s.city(l.from), "ecity", s.city(l.to), "company", l.company,
				"price", price < 0 ? "--" : String.valueOf(price), "nums", String.valueOf(want));
	}

	private Map<String, Object> rule(Fare f) {
		Store.Rule r = f == null ? null : s.rules.get(f.rule);
		return f == null ? null : m("refundrule", r == null ? "" : r.refundrule, "reschedulerule", r == null ? "" : r.reschedulerule,
				"remark", r == null ? "" : r.remark);
	}

	/** The fare part of a line summary (all null without a fare). */
	private Map<String, Object> fare(Fare f, LocalDate d) {
		return f == null ? m("fareid", null, "seatid", null, "seatnums", null, "shipspace", null, "shipspacelevel", null,
				"fprice", null, "tprice", null, "totalprice", null)
				: m("fareid", f.id, "seatid", f.id, "seatnums", String.valueOf(s.seatsLeft(f, d)), "shipspace", f.shipspace,
						"shipspacelevel", f.shipspacelevel, "fprice", String.valueOf(f.fprice), "tprice", String.valueOf(f.tprice),
						"totalprice", String.valueOf(f.total()));
	}

	/** Line summary (PiPeiBean) with the fare f on day d; nums is the number of transfers. */
	private Map<String, Object> pipei(Line l, LocalDate d, Fare f) {
		Seg a = l.segs.get(0), z = l.segs.get(l.segs.size() - 1);
		Map<String, Object> r = m("lineid", l.id, "bcity", s.city(l.from), "ecity", s.city(l.to), "bairport", a.beginairport,
				"eairport", z.endairport, "flyterminal", a.flyterminal, "landterminal", z.landterminal, "flytime", a.flytime,
				"landtime", z.landtime, "totaltime", l.totaltime, "nums", String.valueOf(l.segs.size() - 1),
				"tcity", l.segs.subList(0, l.segs.size() - 1).stream().map(g -> s.city(g.to)).collect(Collectors.joining("/")),
				"scity", l.segs.stream().map(g -> g.staycity).filter(c -> !c.isEmpty()).collect(Collectors.joining("/")));
		r.putAll(fare(f, d));
		return r;
	}

	private List<Map<String, Object>> segs(Line l) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Seg g : l.segs)
			r.add(m("linenum", String.valueOf(r.size() + 1), "voyageno", g.voyageno, "airlinecompanycn", g.airlinecompanycn,
					"aircraftmodel", g.aircraftmodel, "begincity", s.city(g.from), "endcity", s.city(g.to), "beginairport", g.beginairport,
					"endairport", g.endairport, "flyterminal", g.flyterminal, "landterminal", g.landterminal, "flytime", g.flytime,
					"landtime", g.landtime, "totalflytime", g.totalflytime, "staycity", g.staycity, "stayairport", g.stayairport,
					"staytime", g.staytime, "turntime", g.turntime));
		return r;
	}

	private List<Map<String, Object>> days(Line l, boolean round) {
		return s.dates(l, round).stream().map(d -> m("d", d.format(Store.DAY))).collect(Collectors.toList());
	}

	/**
	 * The itineraries for a demand: lines bcode→ecode with seats on bdate, and for a round trip each
	 * paired with every line ecode→bcode with seats on edate. Sets the demand's ismatch.
	 */
	private List<Map<String, Object>> match(Demand dm) {
		List<Map<String, Object>> r = new ArrayList<>();
		boolean round = dm.dtype.equals("2");
		for (Line l : s.lines.values()) {
			Fare f = l.from.equals(dm.bcode) && l.to.equals(dm.ecode) ? s.pick(l, dm.bdate, round) : null;
			if (f == null || s.seatsLeft(f, dm.bdate) == 0)
				continue;
			if (!round)
				r.add(m("alist", pipei(l, dm.bdate, f), "vlist", segs(l), "blist", null, "vblist", new ArrayList<>()));
			else
				for (Line b : s.lines.values()) {
					Fare bf = b.from.equals(dm.ecode) && b.to.equals(dm.bcode) ? s.pick(b, dm.edate, f.trip == 2) : null;
					if (bf != null && s.seatsLeft(bf, dm.edate) > 0)
						r.add(m("alist", pipei(l, dm.bdate, f), "vlist", segs(l), "blist", pipei(b, dm.edate, bf), "vblist", segs(b)));
				}
		}
		dm.ismatch = r.isEmpty() ? "0" : "1";
		return r;
	}

	/** saveOrder / wfSaveOrder: checks the fare, date, passengers and seats, then makes an unpaid order. */
	private Map<String, Object> save(User u, Q p, boolean round) {
		if (u == null)
			return no("请先登录");
		Line l = s.lines.get(p.get("lineid"));
		Fare f = s.fares.get(p.get("fareid"));
		if (l == null || f == null || !f.lineid.equals(l.id))
			return no("所选票价不存在，请重新选择日期");
		LocalDate d = Store.day(p.get("date"));
		if (!s.validOn(f, d))
			return no("所选日期" + p.get("date") + "无此票价或已停止销售");
		List<Passenger> ps = new ArrayList<>();
		for (String id : p.get("passengerid").split(",")) {
			Passenger x = s.passengers.get(id.trim());
			if (x == null || !x.userid.equals(u.userid))
				return no("乘客信息有误，请重新选择");
			if (!ps.contains(x))
				ps.add(x);
		}
		if (s.seatsLeft(f, d) < ps.size())
			return no("余座不足，剩余" + s.seatsLeft(f, d) + "座");
		Order o = new Order();
		int price = f.total();
		if (round) {
			Line b = s.lines.get(p.get("fclineid"));
			LocalDate bd = Store.day(p.get("fcdate"));
			if (b == null || bd == null)
				return no("返程航线不存在");
			if (bd.isBefore(d))
				return no("返程日期不能小于去程日期");
			Fare bf = s.pick(b, bd, f.trip == 2);
			if (bf == null || s.seatsLeft(bf, bd) < ps.size())
				return no("返程余座不足");
			o.blineid = b.id;
			o.bdate = bd;
			o.bfareid = bf.id;
			price += f.trip == 2 ? 0 : bf.total();
		}
		o.orderid = s.id();
		o.orderno = "FF" + LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + o.orderid;
		o.userid = u.userid;
		o.ordertype = round ? "2" : "1";
		o.lineid = l.id;
		o.fareid = f.id;
		o.date = d;
		o.totalprice = price * ps.size();
		o.iswant = "1".equals(p.get("iswant")) ? "1" : "0";
		o.invoiceheader = o.iswant.equals("1") ? p.get("invoiceheader") : "";
		o.otype = 0;
		o.created = LocalDateTime.now();
		o.jztime = o.created.plusMinutes(30);
		for (Passenger x : ps)
			o.passengers.add(JSON.parseObject(JSON.toJSONString(x), Passenger.class));
		s.orders.put(o.orderid, o);
		return ok("订单已确认，请在30分钟内完成支付", m("orderid", o.orderid));
	}

	/** sureOrder / orderMsg: the order with its passengers and segments (and the return leg). */
	private Map<String, Object> detail(Order o) {
		if (o == null)
			return no("订单不存在");
		Line l = s.lines.get(o.lineid), b = o.blineid == null ? null : s.lines.get(o.blineid);
		Map<String, Object> om = m("orderid", o.orderid, "orderno", o.orderno, "otype", String.valueOf(o.otype));
		om.putAll(leg(l, o.date));
		Map<String, Object> r = rule(s.fares.get(o.fareid));
		if (r != null)
			om.putAll(r);
		om.putAll(m("totaltime", l.totaltime, "jztime", o.jztime.format(Store.SECOND), "iswant", o.iswant,
				"invoiceheader", o.invoiceheader, "invoicetype", null, "totalprice", String.valueOf(o.totalprice)));
		return ok("", m("ordermsg", om, "passengermsg", o.passengers, "vlist", segs(l), "blist", b == null ? null : leg(b, o.bdate),
				"vblist", b == null ? new ArrayList<>() : segs(b)));
	}

	private Map<String, Object> leg(Line l, LocalDate d) {
		return m("bcity", s.city(l.from), "ecity", s.city(l.to), "bdate", s.departs(l, d).format(Store.MINUTE),
				"edate", s.lands(l, d).format(Store.MINUTE), "flytime", l.segs.get(0).flytime,
				"landtime", l.segs.get(l.segs.size() - 1).landtime);
	}

	/** Paid: paid, refund or date change asked, or ticketed. */
	private static boolean paid(Order o) {
		return o.otype == 1 || o.otype == 2 || o.otype == 4 || o.otype == 5;
	}

	/** Paid and not yet travelled (the "未出行" tab). */
	private boolean ahead(Order o) {
		return paid(o) && !(o.bdate != null ? o.bdate : o.date).isBefore(LocalDate.now());
	}

	private Map<String, Object> row(Order o) {
		Map<String, Object> a = leg(s.lines.get(o.lineid), o.date);
		Map<String, Object> b = o.blineid == null ? m() : leg(s.lines.get(o.blineid), o.bdate);
		return m("orderid", o.orderid, "ordertype", o.ordertype, "otype", String.valueOf(o.otype), "bcity", a.get("bcity"),
				"ecity", a.get("ecity"), "bdate", a.get("bdate"), "edate", a.get("edate"), "tbdate", b.getOrDefault("bdate", ""),
				"tedate", b.getOrDefault("edate", ""), "endtime", o.jztime.format(Store.SECOND), "totalprice", String.valueOf(o.totalprice));
	}

	private Map<String, ?> table(String name) {
		return name.equals("passenger") ? s.passengers : name.equals("invoice") ? s.invoices : name.equals("address") ? s.addresses : null;
	}

	private static String owner(Object x) {
		return x instanceof Passenger ? ((Passenger) x).userid : x instanceof Invoice ? ((Invoice) x).userid
				: x instanceof Address ? ((Address) x).userid : x instanceof Demand ? ((Demand) x).userid : ((Order) x).userid;
	}

	/** x exists and belongs to the user of the request. */
	private static boolean mine(Object x, Q p) {
		return x != null && owner(x).equals(p.get("userid"));
	}

	/** addCommonInfo: adds or (addorupdate=update) changes a passenger, invoice or address of the user. */
	private Map<String, Object> add(User u, Q p) {
		if (u == null)
			return no("请先登录");
		String type = p.get("optype"), idKey = type + "id";
		Map<String, ?> t = table(type);
		if (t == null)
			return no("类型有误");
		boolean update = p.get("addorupdate").equals("update");
		Object x = update ? t.get(p.get(idKey)) : null;
		if (update && !mine(x, p))
			return no("记录不存在");
		String id = update ? p.get(idKey) : s.id();
		if (type.equals("passenger")) {
			if (p.get("cnname").trim().isEmpty())
				return no("请填写乘客姓名");
			Passenger v = x == null ? new Passenger() : (Passenger) x;
			v.passengername = p.get("cnname");
			v.theid = p.get("pid");
			v.passportvalidday = p.get("pvalidday");
			v.ensurname = p.get("ensurname");
			v.enname = p.get("enname");
			v.gender = p.get("gender");
			v.nationality = p.get("nationality");
			v.ptype = p.get("ptype");
			v.phone = p.get("phone");
			v.birthday = p.get("birthday");
			v.passengerid = id;
			v.userid = u.userid;
			s.passengers.put(id, v);
		} else if (type.equals("invoice")) {
			if (p.get("invoiceheader").trim().isEmpty())
				return no("请填写抬头");
			Invoice v = x == null ? new Invoice() : (Invoice) x;
			v.invoiceheader = p.get("invoiceheader");
			v.invoiceid = id;
			v.userid = u.userid;
			s.invoices.put(id, v);
		} else {
			if (p.get("a_address").trim().isEmpty())
				return no("请填写地址");
			Address v = x == null ? new Address() : (Address) x;
			v.a_name = p.get("a_name");
			v.phone = p.get("phone");
			v.a_address = p.get("a_address");
			v.addressid = id;
			v.userid = u.userid;
			s.addresses.put(id, v);
		}
		return ok("保存成功", m(idKey, id));
	}
}
