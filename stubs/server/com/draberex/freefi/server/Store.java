/* Small replacement of the freefi backend, for running and testing the app on this machine: its data, seeded from seed.json. */
package com.draberex.freefi.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;

/**
 * The data of the small replacement of the freefi backend, for running and testing the app on
 * this machine: plain objects in memory, seeded from seed.json beside this file and changed only
 * by the actions. Tests may read and change them, e.g. {@code order.otype = 1} marks an order
 * paid, since nothing in the server does that (payment goes through a billing stand-in).
 */
public class Store {

	public static final String SEED = "stubs/server/com/draberex/freefi/server/seed.json";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static class City { public String city, id, gid; }
	public static class Rule { public String refundrule, reschedulerule, remark; }
	/** A flight segment; from/to are city ids or plain names. flytime/landtime are "HH:mm[ +N]". */
	public static class Seg {
		public String voyageno, airlinecompanycn, aircraftmodel, from, to, beginairport, endairport, flytime, landtime,
				totalflytime, flyterminal = "", landterminal = "", staycity = "", stayairport = "", staytime = "", turntime = "";
	}
	/** trip 1 one-way, 2 round trip; on sale for days base+from..base+to on the weekdays in days (1=Mon). */
	public static class Fare {
		public String id, lineid, shipspacelevel, shipspace, rule, days = "1234567";
		public int trip = 1, fprice, tprice, seats, from, to = 90, close = 2;
		public int total() { return fprice + tprice; }
	}
	public static class Line {
		public String id, from, to, company, totaltime;
		public boolean hot;
		public int want;
		public List<Seg> segs = new ArrayList<>();
		public List<Fare> fares = new ArrayList<>();
	}
	public static class School { public String schoolid, schoolnamecn, schoolnameen, airlineid; public List<String> lines = new ArrayList<>(); }
	public static class Picture { public String id, name, color, title, text; }
	public static class Faq { public String type, title, content; }
	/** type/openid are set for a QQ ("koukou") or WeChat ("wechat") user. */
	public static class User { public String userid, phone, pwd, nickname, address, birthday, email, photourl, type, openid; }
	public static class Sms { public String code; public LocalDateTime expires; }
	/** A common passenger, or its copy in an order (with the ticket numbers once issued). */
	public static class Passenger {
		public String passengerid, userid, passengername, gender, nationality, theid, ptype, passportvalidday, phone,
				birthday, ensurname, enname, ticknumber, fticknumber;
	}
	public static class Invoice { public String invoiceid, userid, invoiceheader; }
	public static class Address { public String addressid, userid, a_name, phone, a_address; }
	/** dtype 1 one-way, 2 round trip (edate is the return date). */
	public static class Demand { public String demandid, userid, dtype, bcode, ecode, bcity, ecity, ismatch = "0"; public LocalDate bdate, edate; }
	/**
	 * otype: 0 to pay, 1 paid, 2 refund asked, 3 refunded, 4 date change asked, 5 ticketed, 6 expired.
	 * ordertype 1 one-way, 2 round trip (blineid/bdate/bfareid are the return).
	 */
	public static class Order {
		public String orderid, orderno, userid, ordertype, lineid, fareid, blineid, bfareid, iswant, invoiceheader, reason, newdate;
		public LocalDate date, bdate;
		public int otype, totalprice;
		public LocalDateTime created, jztime;
		public List<Passenger> passengers = new ArrayList<>();
	}
	public static class Feedback { public String userid, content; }
	public static class Seed {
		public List<City> cities = new ArrayList<>();
		public Map<String, Rule> rules = new LinkedHashMap<>();
		public List<Line> lines = new ArrayList<>();
		public List<School> schools = new ArrayList<>();
		public List<Picture> pictures = new ArrayList<>();
		public List<Faq> faqs = new ArrayList<>();
		public List<User> users = new ArrayList<>();
	}

	public final Map<String, City> cities = new LinkedHashMap<>();
	public final Map<String, Rule> rules = new LinkedHashMap<>();
	public final Map<String, Line> lines = new LinkedHashMap<>();
	public final Map<String, Fare> fares = new LinkedHashMap<>();
	public final List<School> schools = new ArrayList<>();
	public final List<Picture> pictures = new ArrayList<>();
	public final List<Faq> faqs = new ArrayList<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	/** SMS codes by type + ":" + phone, e.g. "regist:13900000000" (see {@link #smsCode}). */
	public final Map<String, Sms> sms = new LinkedHashMap<>();
	public final Map<String, Passenger> passengers = new LinkedHashMap<>();
	public final Map<String, Invoice> invoices = new LinkedHashMap<>();
	public final Map<String, Address> addresses = new LinkedHashMap<>();
	public final Map<String, Demand> demands = new LinkedHashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	public final List<Feedback> feedback = new ArrayList<>();
	/** Files served under /freefi/: "img/banner1.png", "upload/u1001-1002.jpg", … */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	/** The day the fare offsets count from (the day of the last reset). */
	public LocalDate base;
	public int seq = 1000;

	public Store() {
		reset();
	}

	/** Back to the seed state: reads seed.json again and drops everything made since. */
	public synchronized void reset() {
		Seed seed = JSON.parseObject(readSeed(), Seed.class);
		for (Map<?, ?> m : List.of(cities, rules, lines, fares, users, sms, passengers, invoices, addresses, demands, orders, files))
			m.clear();
		schools.clear();
		pictures.clear();
		faqs.clear();
		feedback.clear();
		seq = 1000;
		base = LocalDate.now();
		for (City c : seed.cities)
			cities.put(c.id, c);
		rules.putAll(seed.rules);
		for (Line l : seed.lines) {
			lines.put(l.id, l);
			for (Fare f : l.fares) {
				f.lineid = l.id;
				fares.put(f.id, f);
			}
		}
		schools.addAll(seed.schools);
		faqs.addAll(seed.faqs);
		for (Picture p : seed.pictures) {
			pictures.add(p);
			files.put("img/" + p.name, png(p.color));
		}
		for (User u : seed.users) {
			u.userid = id();
			users.put(u.userid, u);
		}
	}

	private static String readSeed() {
		try {
			return Files.readString(Paths.get(SEED));
		} catch (IOException e) {
			throw new IllegalStateException("seed not found: " + Paths.get(SEED).toAbsolutePath(), e);
		}
	}

	/** A plain 720x300 picture of one colour with a lighter band, as PNG. */
	static byte[] png(String color) {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(720, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		java.awt.Color c = java.awt.Color.decode(color);
		g.setColor(c);
		g.fillRect(0, 0, 720, 300);
		g.setColor(c.brighter());
		g.fillRect(0, 200, 720, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public String id() {
		return String.valueOf(++seq);
	}

	/** The last SMS code made for phone and type ("regist" or "reset"), or null. */
	public synchronized String smsCode(String phone, String type) {
		Sms s = sms.get(type + ":" + phone);
		return s == null ? null : s.code;
	}

	/** The short display name of a city id ("北京" for BJS); other text as it is. */
	public String city(String id) {
		City c = cities.get(id);
		return c == null ? id : c.city.replaceAll("\\(.*", "");
	}

	/** Departure of line l on day d. */
	LocalDateTime departs(Line l, LocalDate d) {
		return d.atTime(LocalTime.parse(l.segs.get(0).flytime.split(" ")[0]));
	}

	/** Arrival of line l departing on day d (landtime "HH:mm +N" lands N days later). */
	LocalDateTime lands(Line l, LocalDate d) {
		String[] t = l.segs.get(l.segs.size() - 1).landtime.split(" ");
		return d.plusDays(t.length > 1 ? Integer.parseInt(t[1].replace("+", "")) : 0).atTime(LocalTime.parse(t[0]));
	}

	LocalDateTime deadline(Fare f, LocalDate d) {
		return departs(lines.get(f.lineid), d).minusHours(f.close);
	}

	/** The fare is sold for day d and its sale has not closed. */
	boolean validOn(Fare f, LocalDate d) {
		return d != null && !d.isBefore(base.plusDays(f.from)) && !d.isAfter(base.plusDays(f.to))
				&& f.days.contains(String.valueOf(d.getDayOfWeek().getValue())) && deadline(f, d).isAfter(LocalDateTime.now());
	}

	/** Seats of fare f left on day d: its seats less the passengers of the live orders that use it. */
	int seatsLeft(Fare f, LocalDate d) {
		int n = f.seats;
		for (Order o : orders.values()) {
			if (o.otype == 3 || o.otype == 6)
				continue;
			if (f.id.equals(o.fareid) && d.equals(o.date) || f.id.equals(o.bfareid) && d.equals(o.bdate))
				n -= o.passengers.size();
		}
		return Math.max(n, 0);
	}

	/**
	 * The fare of line l sold on day d: round-trip fares first when round, else one-way ones only;
	 * the cheapest with seats left, or the cheapest sold out; null when none is sold that day.
	 */
	Fare pick(Line l, LocalDate d, boolean round) {
		for (int trip : round ? new int[] { 2, 1 } : new int[] { 1 }) {
			Fare best = null;
			for (Fare f : l.fares) {
				if (f.trip != trip || !validOn(f, d))
					continue;
				boolean free = seatsLeft(f, d) > 0;
				if (best == null || free && seatsLeft(best, d) == 0 || free == seatsLeft(best, d) > 0 && f.total() < best.total())
					best = f;
			}
			if (best != null)
				return best;
		}
		return null;
	}

	/** The days from today on which line l has a fare with seats left. */
	List<LocalDate> dates(Line l, boolean round) {
		List<LocalDate> r = new ArrayList<>();
		int last = 0;
		for (Fare f : l.fares)
			last = Math.max(last, f.to);
		for (LocalDate d = LocalDate.now(); !d.isAfter(base.plusDays(last)); d = d.plusDays(1)) {
			Fare f = pick(l, d, round);
			if (f != null && seatsLeft(f, d) > 0)
				r.add(d);
		}
		return r;
	}

	/** Unpaid orders whose pay deadline has passed become expired (6). */
	void expire() {
		LocalDateTime now = LocalDateTime.now();
		for (Order o : orders.values())
			if (o.otype == 0 && now.isAfter(o.jztime))
				o.otype = 6;
	}

	/** Reads yyyy-M-d, yyyy年M月d日 or M月d日 (this year, or next if already past); null otherwise. */
	static LocalDate day(String s) {
		if (s == null)
			return null;
		Matcher m = Pattern.compile("(\\d{4})[-年.](\\d{1,2})[-月.](\\d{1,2})").matcher(s);
		try {
			if (m.find())
				return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			m = Pattern.compile("(\\d{1,2})月(\\d{1,2})日").matcher(s);
			if (m.find()) {
				LocalDate d = LocalDate.of(LocalDate.now().getYear(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
				return d.isBefore(LocalDate.now()) ? d.plusYears(1) : d;
			}
		} catch (java.time.DateTimeException e) {
			return null;
		}
		return null;
	}
}
