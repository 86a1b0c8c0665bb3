package com.draberex.freefi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draberex.freefi.activity.DizhiActivity;
import com.draberex.freefi.activity.LvKeActivity;
import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.activity.OrderConfirmActivity;
import com.draberex.freefi.activity.TravelConfirmActivity;
import com.draberex.freefi.activity.TravelConfirmFanActivity;
import com.draberex.freefi.bean.AddressBean;
import com.draberex.freefi.bean.CustomDate;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.view.PopCalendar;
import com.draberex.freefi.view.TimerTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

/** One-way and round-trip booking with the fare calendar, and the rules they rest on. */
public class FlightTest extends AppTest {

	// ---- helpers ----

	/** Ticks the first n rows of a picker's list, then its 添加. */
	static void tick(Activity picker, int n) {
		ListView list = (ListView) picker.findViewById(R.id.cy_ck_list);
		waitForRows(list, n);
		for (int i = 0; i < n; i++)
			tap(list, i);
		click(root(picker), R.id.titlebar_right);
	}

	/** Taps day d on the fare calendar once its last load is in, and waits for that day's fare. */
	static void fareOf(LocalDate d) {
		View ok = popup().findViewById(R.id.sure_btn);
		waitFor("calendar loaded", ok::isEnabled);
		tapDay(d);
		waitFor("fare of " + d, ok::isEnabled);
	}

	/** TravelConfirmActivity as the home list's row of line lineid opens it. */
	static TravelConfirmActivity fromHome(String lineid) {
		MainActivity main = start(MainActivity.class);
		ListView hot = (ListView) main.findViewById(R.id.home_gridview);
		waitForRows(hot, 5);
		int row = 0;
		while (!((HomeAirlineBean) hot.getAdapter().getItem(row)).getLineid().equals(lineid))
			row++;
		tap(hot, row);
		return start(TravelConfirmActivity.class, started(TravelConfirmActivity.class));
	}

	/** TravelConfirmFanActivity as a matched round trip opens it (line 1 out on go, line 2 back), once both legs are in. */
	static TravelConfirmFanActivity roundTrip(LocalDate go, LocalDate back) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelConfirmFanActivity.class);
		in.putExtra("lineid", "1");
		in.putExtra("fanlineid", "2");
		in.putExtra("m_date", go.toString());
		in.putExtra("m_fan", back.toString());
		TravelConfirmFanActivity t = start(TravelConfirmFanActivity.class, in);
		waitFor("both legs", () -> PopCalendar.instance != null && text(root(t), R.id.be_timefan).equals("纽约——北京") && text(popup(), R.id.tnums).startsWith("余座"));
		return t;
	}

	// ---- jobs ----

	@Test
	public void oneWayFromHomeToSavedOrder() {
		login();
		passenger("张三");
		passenger("李四");
		Store.Address a = new Store.Address();
		a.addressid = store.id();
		a.userid = UID;
		a.a_name = "张三";
		a.phone = "13900000001";
		a.a_address = "上海市浦东新区世纪大道100号";
		store.addresses.put(a.addressid, a);
		LocalDate day = LocalDate.now().plusDays(1);
		store.fares.get("3001").to = 1; // the day after is sold under another fare
		store.fares.get("3002").from = 2;
		store.fares.get("3002").days = "1234567";

		TravelConfirmActivity t = fromHome("3");
		View root = root(t);
		waitFor("line", () -> text(root, R.id.be_time).equals("上海——伦敦"));
		assertEquals("浦东国际机场", text(root, R.id.begin_t));
		fareOf(day);
		View pop = popup();
		assertEquals("3900", text(pop, R.id.fprice));
		assertEquals("余座7", text(pop, R.id.tnums));
		assertTrue(text(pop, R.id.timer_text_view), text(pop, R.id.timer_text_view).matches("(\\d+天)?\\d+:\\d+:\\d+"));
		click(pop, R.id.sure_btn);
		assertEquals(day.toString(), text(root, R.id.cj_time));
		assertEquals("4520", text(root, R.id.heji));
		// the line's fare of today is none, so the picked fare's rules are loaded
		waitFor("rules", () -> text(root, R.id.tui_tv).equals(store.rules.get("std").refundrule));
		// a day then only tapped, and the calendar closed, leaves the confirmed day and its fare to book
		click(root, R.id.xc_time_layout);
		fareOf(day.plusDays(1));
		PopCalendar.instance.dismiss();
		assertEquals(day.toString(), text(root, R.id.cj_time));
		waitFor("the fare of the day shown", () -> "3001".equals(PopCalendar.fareid));

		click(root, R.id.add_ck);
		Intent ps = pick(t, LvKeActivity.class, 100, p -> tick(p, 2));
		assertEquals(2, ((List<?>) ps.getSerializableExtra("cdata")).size());
		assertEquals(2, ((ListView) t.findViewById(R.id.chengke_list)).getAdapter().getCount());

		((CheckBox) t.findViewById(R.id.is_invoice)).setChecked(true);
		click(root, R.id.taitou_content);
		Intent ad = pick(t, DizhiActivity.class, 200, d -> {
			assertTrue(d.getIntent().getBooleanExtra("isshowchecked", false));
			assertNotNull(d.getIntent().getSerializableExtra("adbean"));
			tick(d, 1);
		});
		List<?> fdata = (List<?>) ad.getSerializableExtra("fdata");
		assertEquals(a.addressid, ((AddressBean) fdata.get(0)).getAddressid());
		assertEquals(a.a_address, text(root, R.id.taitou_content));

		click(root, R.id.wo_queren);
		Intent oc = started(OrderConfirmActivity.class);
		Store.Order o = store.orders.get(oc.getStringExtra("orderid"));
		assertEquals("1", oc.getStringExtra("ordertype"));
		assertEquals("3", o.lineid);
		assertEquals("3001", o.fareid);
		assertEquals(day, o.date);
		assertEquals("张三", o.passengers.get(0).passengername);
		assertEquals("李四", o.passengers.get(1).passengername);
		assertEquals(4520 * 2, o.totalprice);
		assertEquals("1", o.iswant);
		assertEquals(a.a_address, o.invoiceheader);
	}

	@Test
	public void roundTripToSavedOrder() {
		login();
		passenger("王五");
		LocalDate go = LocalDate.now().plusDays(1), back = go.plusDays(4);
		store.fares.get("1003").to = 30; // later days are sold one way only
		TravelConfirmFanActivity t = roundTrip(go, back);
		View root = root(t);
		assertEquals("北京——纽约", text(root, R.id.be_time));
		assertEquals("7600", text(popup(), R.id.fprice));
		// a day two months on only tapped and the calendar closed: the confirmed day stays, and the
		// calendar, opened again, pages on from its own month
		click(root, R.id.xc_time_layout);
		fareOf(go.plusMonths(2));
		PopCalendar.instance.dismiss();
		click(root, R.id.xc_time_layout);
		tapDay(go.plusMonths(1));
		PopCalendar.instance.dismiss();
		assertEquals(go.toString(), text(root, R.id.cj_time));
		waitFor("the fare of the day shown", () -> "1003".equals(PopCalendar.fareid));

		click(root, R.id.add_ck);
		pick(t, LvKeActivity.class, 100, p -> tick(p, 1));
		click(root, R.id.wo_queren);
		Intent oc = started(OrderConfirmActivity.class);
		assertEquals("2", oc.getStringExtra("ordertype"));
		Store.Order o = store.orders.get(oc.getStringExtra("orderid"));
		assertEquals("2", o.ordertype);
		assertEquals("1", o.lineid);
		assertEquals("1003", o.fareid);
		assertEquals(go, o.date);
		assertEquals("2", o.blineid);
		assertEquals(back, o.bdate);
		assertEquals(8960, o.totalprice);
		assertEquals("王五", o.passengers.get(0).passengername);
	}

	/** A leg without seats: 确认 warns and sends no order. */
	@Test
	public void roundTripWithoutReturnSeatsIsRefused() {
		login();
		passenger("王五");
		store.fares.get("2001").seats = 0;
		store.fares.get("2002").seats = 0;
		TravelConfirmFanActivity t = roundTrip(LocalDate.now().plusDays(1), LocalDate.now().plusDays(5));
		assertEquals("去:9 返:0", text(root(t), R.id.seat_num));
		click(root(t), R.id.add_ck);
		pick(t, LvKeActivity.class, 100, p -> tick(p, 1));
		click(root(t), R.id.wo_queren);
		waitForToast("所选之日已无座位,请选择其他日期");
		assertTrue(store.orders.isEmpty());
	}

	/** A line that the server does not give: 确认 counts it as without seats instead of reading its missing fare. */
	@Test
	public void confirmOfLineNotGivenIsRefused() {
		login();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelConfirmActivity.class);
		in.putExtra("lineid", "99");
		in.putExtra("m_date", DateUtil.getNowDate3());
		TravelConfirmActivity t = start(TravelConfirmActivity.class, in);
		waitForToast(t.getString(R.string.server_err));
		click(root(t), R.id.wo_queren);
		assertEquals("所选之日已无座位,请选择其他日期", ShadowToast.getTextOfLatestToast());
	}

	// ---- rules ----

	/** The server's seats left: more passengers than seats are refused; a saved order lowers what the calendar shows. */
	@Test
	public void seatsLeftRefuseOverbookingAndDropAfterOrder() {
		login();
		passenger("甲");
		passenger("乙");
		store.fares.get("6001").seats = 1;
		LocalDate day = LocalDate.now().plusDays(1);
		TravelConfirmActivity t = fromHome("6");
		View root = root(t);
		waitFor("line", () -> text(root, R.id.be_time).equals("上海——东京"));
		fareOf(day);
		assertEquals("余座1", text(popup(), R.id.tnums));
		click(popup(), R.id.sure_btn);
		click(root, R.id.add_ck);
		pick(t, LvKeActivity.class, 100, p -> tick(p, 2));

		click(root, R.id.wo_queren);
		waitForToast("余座不足，剩余1座");
		assertTrue(store.orders.isEmpty());
		ListView ps = (ListView) t.findViewById(R.id.chengke_list);
		row(ps, 1).findViewById(R.id.c_delete).performClick();
		click(root, R.id.wo_queren);
		started(OrderConfirmActivity.class);
		assertEquals(1, store.orders.values().iterator().next().passengers.size());

		click(root, R.id.xc_time_layout);
		fareOf(day);
		assertEquals("余座0", text(popup(), R.id.tnums));
	}

	/** The date helpers the calendar rests on; the countdown of a deadline ahead, and of a passed one. */
	@Test
	public void dateHelpersAndCountdowns() {
		LocalDate today = LocalDate.now();
		assertTrue(DateUtil.isToday(new CustomDate(today.getYear(), today.getMonthValue(), today.getDayOfMonth())));
		assertEquals(5, DateUtil.getWeekDayFromDate(2024, 3)); // 1 March 2024: Friday
		assertEquals(0, DateUtil.getWeekDayFromDate(2024, 9)); // 1 September 2024: Sunday
		assertEquals(29, DateUtil.getMonthDays(2024, 2));
		assertEquals(28, DateUtil.getMonthDays(2100, 2));
		assertEquals(31, DateUtil.getMonthDays(2024, 12));

		// as the calendar, order confirm and order details start it
		long now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimerTextView ahead = new TimerTextView(RuntimeEnvironment.getApplication(), null);
		ahead.setTimes(SiHeUtil.getTimeCha(f.format(new Date(now + ((26 * 60 + 3) * 60 + 30) * 1000L))));
		if (!ahead.isRun())
			ahead.beginRun();
		assertTrue(ahead.getText().toString(), ahead.getText().toString().matches("1天2:3:(2[7-9]|30)"));
		ahead.stopRun();
		TimerTextView passed = new TimerTextView(RuntimeEnvironment.getApplication(), null);
		passed.setTimes(SiHeUtil.getTimeCha(f.format(new Date(now - 60000))));
		if (!passed.isRun())
			passed.beginRun();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("已截止", passed.getText().toString());
	}
}
