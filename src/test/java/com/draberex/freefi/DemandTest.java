package com.draberex.freefi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.activity.CityListActivity;
import com.draberex.freefi.activity.PredetermineActivity;
import com.draberex.freefi.activity.ReservationRecordActivity;
import com.draberex.freefi.activity.ReservationsActivity;
import com.draberex.freefi.activity.TravelConfirmActivity;
import com.draberex.freefi.activity.TravelConfirmFanActivity;
import com.draberex.freefi.activity.YiPiPeiActivity;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.view.PopCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** Booking demands: PredetermineActivity → YiPiPeiActivity or ReservationsActivity; the demand records. */
public class DemandTest extends AppTest {

	/** Picks, through the CityListActivity that field opens (request code), the first city found for query. */
	private static void city(PredetermineActivity p, int field, int code, String query) {
		click(root(p), field);
		pick(p, CityListActivity.class, code, c -> {
			type(c, R.id.input_search_query, query);
			tap((ListView) c.findViewById(R.id.listview), 0);
		});
	}

	/** Sets a date field through its calendar: a day tapped, then 确定. */
	private static void date(View root, int field, LocalDate d) {
		click(root, field);
		tapDay(d);
		click(popup(), R.id.sure_btn);
		assertEquals(d.toString(), text(root, field));
	}

	@Test
	public void demandsMatchedOrWaitingThenListedAndDeleted() {
		login();
		// a second return line NYC → BJS, so that the round-trip matches differ in their return
		Store.Line b = JSON.parseObject(JSON.toJSONString(store.lines.get("2")), Store.Line.class);
		b.id = "9";
		for (Store.Fare f : b.fares) {
			f.id = "9" + f.id;
			f.lineid = b.id;
			store.fares.put(f.id, f);
		}
		store.lines.put(b.id, b);
		LocalDate go = LocalDate.now().plusDays(1), back = go.plusDays(5);

		PredetermineActivity p = start(PredetermineActivity.class);
		View root = root(p);
		click(root, R.id.bt1); // 单程, then 往返 shows the return date and its icons again
		click(root, R.id.bt2);
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv3).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv4).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.tv4).getVisibility());
		city(p, R.id.tv1, 1, "beijing");
		city(p, R.id.tv2, 2, "niuyue");
		date(root, R.id.tv3, go);
		date(root, R.id.tv4, back);
		click(root, R.id.bt3);
		Intent matched = started(YiPiPeiActivity.class);
		assertEquals("2", store.demands.get(matched.getStringExtra("did")).dtype);

		// the matches: lines 1 and 4 out, each with returns 2 and 9; each row books its own pair
		YiPiPeiActivity y = start(YiPiPeiActivity.class, matched);
		ListView rows = (ListView) y.findViewById(R.id.yi_pi_pei_xing_cheng);
		waitForRows(rows, 4);
		assertEquals(4, rows.getAdapter().getCount());
		String[][] pairs = { { "1", "2" }, { "1", "9" }, { "4", "2" }, { "4", "9" } };
		for (int i = 0; i < 4; i++) {
			View row = row(rows, i);
			assertEquals("北京", text(row, R.id.starting));
			assertEquals("(往返)", text(row, R.id.dancheng));
			click(row, R.id.m_xuanze);
			Intent fan = started(TravelConfirmFanActivity.class);
			assertEquals(pairs[i][0], fan.getStringExtra("lineid"));
			assertEquals(pairs[i][1], fan.getStringExtra("fanlineid"));
			assertEquals(go.toString(), fan.getStringExtra("m_date"));
			assertEquals(back.toString(), fan.getStringExtra("m_fan"));
		}
		// a row view expanded, then reused for another match as the list scrolls, shows that match collapsed
		View open = row(rows, 0);
		click(open, R.id.s_tag);
		assertEquals(View.VISIBLE, open.findViewById(R.id.xingcheng_xiangqing).getVisibility());
		rows.getAdapter().getView(1, open, rows);
		assertEquals(View.GONE, open.findViewById(R.id.xingcheng_xiangqing).getVisibility());
		rows.getAdapter().getView(0, open, rows);
		assertEquals(View.VISIBLE, open.findViewById(R.id.xingcheng_xiangqing).getVisibility());

		// one way on a route without a line: the demand waits
		click(root, R.id.bt1);
		city(p, R.id.tv1, 1, "shanghai");
		city(p, R.id.tv2, 2, "xini");
		click(root, R.id.bt3);
		ReservationsActivity r = start(ReservationsActivity.class, started(ReservationsActivity.class));
		assertEquals(2, store.demands.size());

		click(root(r), R.id.tv2);
		ReservationRecordActivity rec = start(ReservationRecordActivity.class, started(ReservationRecordActivity.class));
		ListView list = (ListView) rec.findViewById(R.id.reservation_record_list_me);
		waitForRows(list, 2);
		View one = row(list, 0), two = row(list, 1);
		assertEquals("上海——悉尼（单程）", text(one, R.id.yu_place));
		assertEquals("已提交 待匹配", text(one, R.id.order_state1));
		assertEquals("北京——纽约（往返）", text(two, R.id.yu_place));
		assertEquals("已匹配 待确认", text(two, R.id.order_state1));
		assertEquals("去：" + go, text(two, R.id.ordet_date));
		click(one, R.id.delet_order);
		confirm();
		waitFor("deleted", () -> list.getAdapter().getCount() == 1);
		assertEquals("2", store.demands.values().iterator().next().dtype);
	}

	/** Refused before anything is stored: a destination in the departure's country, a return before the departure. */
	@Test
	public void demandChecksRefuseSameCountryAndEarlyReturn() {
		login();
		PredetermineActivity p = start(PredetermineActivity.class);
		View root = root(p);
		city(p, R.id.tv2, 2, "shanghai"); // from 北京, the default
		click(root, R.id.bt3);
		waitForToast("请选择不同于起始地国家的目的地");

		city(p, R.id.tv2, 2, "dongjing");
		click(root, R.id.bt2);
		date(root, R.id.tv3, LocalDate.now().plusDays(3));
		date(root, R.id.tv4, LocalDate.now().plusDays(1));
		click(root, R.id.bt3);
		waitForToast("返程日期不能小于启程日期");
		assertTrue(store.demands.isEmpty());
	}

	/** The date fields get the plain date calendar even while a booking screen still holds its fare calendar. */
	@Test
	public void dateFieldsGetDateCalendarAfterFareCalendar() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelConfirmActivity.class);
		in.putExtra("lineid", "3");
		in.putExtra("m_date", LocalDate.now().toString());
		start(TravelConfirmActivity.class, in);
		waitFor("fare calendar", () -> PopCalendar.instance != null);
		PredetermineActivity p = start(PredetermineActivity.class);
		date(root(p), R.id.tv3, LocalDate.now().plusDays(2));
	}
}
