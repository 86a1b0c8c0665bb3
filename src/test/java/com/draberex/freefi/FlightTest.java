package com.draberex.freefi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import com.draberex.freefi.view.CalendarViewAdapter;
import com.draberex.freefi.view.PopCalendar;
import com.draberex.freefi.view.TimerTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/** One-way and round-trip booking with the fare calendar, and the rules they rest on. */
public class FlightTest extends AppTest {

	@Before
	public void noCalendarLeft() {
		// The popup is one static instance that an earlier test's screen may still hold.
		PopCalendar.instance = null;
	}

	// ---- helpers (DemandTest uses some) ----

	static void passenger(Store s, String name) {
		Store.Passenger p = new Store.Passenger();
		p.passengerid = s.id();
		p.userid = UID;
		p.passengername = name;
		p.theid = "E" + p.passengerid;
		p.ptype = "成人";
		s.passengers.put(p.passengerid, p);
	}

	/** The next activity of class cls that anyone started (others before it are skipped). */
	static Intent started(Class<?> cls) {
		Intent[] got = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (cls.getName().equals(i.getComponent().getClassName()))
					return (got[0] = i) != null;
			return false;
		});
		return got[0];
	}

	/** Plays the picker that from asked for: starts it as asked, lets act choose, hands its result back. */
	static <T extends Activity> Intent pick(Activity from, Class<T> cls, int code, Consumer<T> act) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(code, r.requestCode);
		T picker = start(cls, r.intent);
		act.accept(picker);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent res = shadowOf(picker).getResultIntent();
		shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK, res);
		return res;
	}

	/** Ticks the first n rows of a picker's list, then its 添加. */
	static void tick(Activity picker, int n) {
		ListView list = (ListView) picker.findViewById(R.id.cy_ck_list);
		waitForRows(list, n);
		for (int i = 0; i < n; i++)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		click(picker.getWindow().getDecorView(), R.id.titlebar_right);
	}

	static View popup() {
		return PopCalendar.instance.getContentView();
	}

	/** Taps day d on the shown calendar card, paging to its month first. */
	static void tapDay(LocalDate d) {
		View pop = popup();
		String[] ym = text(pop, R.id.slide_time).split("[年月]");
		for (int m = Integer.parseInt(ym[0]) * 12 + Integer.parseInt(ym[1]), want = d.getYear() * 12 + d.getMonthValue(); m != want; m += m < want ? 1 : -1)
			click(pop, m < want ? R.id.activity_user_calendar_NextMonthBtn : R.id.activity_user_calendar_PreMonthBtn);
		assertEquals(d.getYear() + "年" + d.getMonthValue() + "月", text(pop, R.id.slide_time));
		ViewPager pager = (ViewPager) pop.findViewById(R.id.activity_user_calendar_Viewpager);
		View card = ((CalendarViewAdapter<?>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
		card.layout(0, 0, 700, 700); // 7 columns, a week-name row and 6 weeks of 100 px
		int cell = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + .5f) * 100, (cell / 7 + 1.5f) * 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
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
		hot.performItemClick(hot.getAdapter().getView(row, null, hot), row, row);
		return start(TravelConfirmActivity.class, started(TravelConfirmActivity.class));
	}

	// ---- jobs ----

	@Test
	public void oneWayFromHomeToSavedOrder() {
		login();
		passenger(store, "张三");
		passenger(store, "李四");
		Store.Address a = new Store.Address();
		a.addressid = store.id();
		a.userid = UID;
		a.a_name = "张三";
		a.phone = "13900000001";
		a.a_address = "上海市浦东新区世纪大道100号";
		store.addresses.put(a.addressid, a);
		LocalDate day = LocalDate.now().plusDays(1);

		TravelConfirmActivity t = fromHome("3");
		View root = t.getWindow().getDecorView();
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
		passenger(store, "王五");
		LocalDate go = LocalDate.now().plusDays(1), back = go.plusDays(4);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelConfirmFanActivity.class);
		in.putExtra("lineid", "1");
		in.putExtra("fanlineid", "2");
		in.putExtra("m_date", go.toString());
		in.putExtra("m_fan", back.toString());
		TravelConfirmFanActivity t = start(TravelConfirmFanActivity.class, in);
		View root = t.getWindow().getDecorView();
		waitFor("both legs", () -> PopCalendar.instance != null && text(root, R.id.be_timefan).equals("纽约——北京") && text(popup(), R.id.tnums).startsWith("余座"));
		assertEquals("北京——纽约", text(root, R.id.be_time));
		assertEquals("7600", text(popup(), R.id.fprice));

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

	// ---- rules ----

	/** The server's seats left: more passengers than seats are refused; a saved order lowers what the calendar shows. */
	@Test
	public void seatsLeftRefuseOverbookingAndDropAfterOrder() {
		login();
		passenger(store, "甲");
		passenger(store, "乙");
		store.fares.get("6001").seats = 1;
		LocalDate day = LocalDate.now().plusDays(1);
		TravelConfirmActivity t = fromHome("6");
		View root = t.getWindow().getDecorView();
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
		ps.getAdapter().getView(1, null, ps).findViewById(R.id.c_delete).performClick();
		click(root, R.id.wo_queren);
		started(OrderConfirmActivity.class);
		assertEquals(1, store.orders.values().iterator().next().passengers.size());

		click(root, R.id.xc_time_layout);
		fareOf(day);
		assertEquals("余座0", text(popup(), R.id.tnums));
	}

	/** The date helpers the calendar and countdowns rest on, and a passed deadline's countdown. */
	@Test
	public void dateHelpersAndPassedDeadline() {
		long now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long[] left = SiHeUtil.getTimeCha(f.format(new Date(now + ((26 * 60 + 3) * 60 + 30) * 1000L)));
		assertArrayEquals(new long[] { 1, 2, 3 }, java.util.Arrays.copyOf(left, 3));
		assertTrue(left[3] >= 27 && left[3] <= 30);
		long[] past = SiHeUtil.getTimeCha(f.format(new Date(now - 60000)));
		assertTrue(past[0] < 0);

		CustomDate c = new CustomDate(2024, 3, 5);
		assertEquals("2024-03-05", c.toString());
		assertEquals(c.toString(), SiHeUtil.dateToString(SiHeUtil.stringToDate(c.toString())));
		LocalDate today = LocalDate.now();
		CustomDate t = new CustomDate(today.getYear(), today.getMonthValue(), today.getDayOfMonth());
		assertEquals(SiHeUtil.dateToString(new Date()), t.toString());
		assertTrue(DateUtil.isToday(t));
		assertEquals(5, DateUtil.getWeekDayFromDate(2024, 3)); // 1 March 2024: Friday
		assertEquals(0, DateUtil.getWeekDayFromDate(2024, 9)); // 1 September 2024: Sunday
		assertEquals(29, DateUtil.getMonthDays(2024, 2));
		assertEquals(28, DateUtil.getMonthDays(2100, 2));
		assertEquals(31, DateUtil.getMonthDays(2024, 12));

		// as the calendar, order confirm and order details start it
		TimerTextView timer = new TimerTextView(RuntimeEnvironment.getApplication(), null);
		timer.setTimes(past);
		if (!timer.isRun())
			timer.beginRun();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("已截止", timer.getText().toString());
	}
}
