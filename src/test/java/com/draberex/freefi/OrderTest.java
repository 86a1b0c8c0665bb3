package com.draberex.freefi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.draberex.freefi.activity.AirlineDetailsActivity;
import com.draberex.freefi.activity.AllOrderActivity;
import com.draberex.freefi.activity.ChangeDateActivity;
import com.draberex.freefi.activity.KePiaoXuanZeActivity;
import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.activity.OrderConfirmActivity;
import com.draberex.freefi.activity.OrderDetailsActivity;
import com.draberex.freefi.activity.PaymentActivity;
import com.draberex.freefi.activity.RefundActivity;
import com.draberex.freefi.bean.OrderBean;
import com.draberex.freefi.fragment.OrderFragment;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** Orders: the order tab and AllOrderActivity, details, confirm and payment, refund and date change. */
public class OrderTest extends AppTest {

	/** An order of the seed user on line 1 (fare 1001), departing in `days` days, one passenger per name. */
	private Store.Order order(int otype, int days, String... names) {
		Store.Order o = new Store.Order();
		o.orderid = store.id();
		o.orderno = "FF" + o.orderid;
		o.userid = UID;
		o.ordertype = "1";
		o.lineid = "1";
		o.fareid = "1001";
		o.date = LocalDate.now().plusDays(days);
		o.otype = otype;
		o.totalprice = 4880 * names.length;
		o.iswant = "0";
		o.created = LocalDateTime.now();
		o.jztime = o.created.plusMinutes(30);
		for (String n : names) {
			Store.Passenger p = new Store.Passenger();
			p.passengerid = store.id();
			p.userid = UID;
			p.passengername = n;
			o.passengers.add(p);
		}
		store.orders.put(o.orderid, o);
		return o;
	}

	private static List<String> ids(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add(((OrderBean) list.getAdapter().getItem(i)).getOrderid());
		return r;
	}

	/** Opens the ticket picker as the screen does and hands its result back. */
	private static KePiaoXuanZeActivity picker(Activity from, int button) {
		from.findViewById(button).performClick();
		return start(KePiaoXuanZeActivity.class, next(from));
	}

	private static void pickBack(Activity from, KePiaoXuanZeActivity k) {
		k.findViewById(R.id.sure_btn).performClick();
		assertTrue(k.isFinishing());
		shadowOf(from).receiveResult(new Intent(from, KePiaoXuanZeActivity.class), shadowOf(k).getResultCode(),
				shadowOf(k).getResultIntent());
	}

	/** Job: the order tab lists the orders newest first, a footer pull loads the next 20, a row opens the details and deletes. */
	@Test
	public void orderTabListsPagesShowsAndDeletes() {
		login();
		List<String> made = new ArrayList<>();
		for (int i = 0; i < 22; i++)
			made.add(0, order(0, 10, "张三").orderid);
		MainActivity main = start(MainActivity.class);
		tab(main, R.id.btn_wwang_list);
		OrderFragment frag = (OrderFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ListView list = (ListView) frag.getView().findViewById(R.id.order_list);
		waitForRows(list, 20);
		assertEquals(made.subList(0, 20), ids(list));
		assertEquals("北京——纽约（单程）", text(row(list, 0), R.id.city));
		assertEquals("已确认，待支付", text(row(list, 0), R.id.order_state1));
		frag.onFooterRefresh((PullToRefreshView) frag.getView().findViewById(R.id.ref_layout));
		waitForRows(list, 22);
		assertEquals(made, ids(list));

		click(row(list, 1), R.id.order_details);
		OrderDetailsActivity details = start(OrderDetailsActivity.class, next(main));
		waitFor("details", () -> text(root(details), R.id.order_id).contains("FF" + made.get(1)));
		assertEquals("北京——纽约 （单程）", text(root(details), R.id.chudao));

		click(row(list, 0), R.id.delet_order);
		confirm();
		waitFor("deleted", () -> list.getAdapter().getCount() == 21);
		assertFalse(store.orders.containsKey(made.get(0)));
		assertEquals(made.subList(1, 22), ids(list));
	}

	/** The order list left before its answer comes does not crash. */
	@Test
	public void orderListLeftBeforeItLoads() {
		login();
		order(0, 10, "张三");
		leaveBeforeAnswers(AllOrderActivity.class, 1);
	}

	/** Job: order confirm (as TravelConfirm opens it) → pay → the billing stand-in answers unpaid; the order stays to pay. */
	@Test
	public void payingAnOrderThatDoesNotGoThroughLeavesItToPay() {
		login();
		Store.Order o = order(0, 10, "张三", "李四");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class);
		i.putExtra("orderid", o.orderid);
		i.putExtra("ordertype", "1");
		OrderConfirmActivity confirm = start(OrderConfirmActivity.class, i);
		waitFor("order", () -> text(root(confirm), R.id.order_id).contains(o.orderno));
		click(root(confirm), R.id.sure_pay);
		Intent pay = next(confirm);
		assertEquals(o.orderid, pay.getStringExtra("oid"));
		PaymentActivity payment = start(PaymentActivity.class, pay);
		assertEquals("9760", text(root(payment), R.id.price));
		assertPayingStaysUnpaid(payment);
		assertEquals(0, store.orders.get(o.orderid).otype);
	}

	/** Offline the order does not load; 去支付 then does nothing instead of reading the missing order. */
	@Test
	public void payBeforeTheOrderLoadedDoesNothing() {
		login();
		Store.Order o = order(0, 10, "张三");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class);
		i.putExtra("orderid", o.orderid);
		i.putExtra("ordertype", "1");
		OrderConfirmActivity confirm = start(OrderConfirmActivity.class, i);
		click(root(confirm), R.id.sure_pay);
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	/** Job: airline details (opened by an intent; nothing in the app starts it) → 去支付 → the billing stand-in answers unpaid. */
	@Test
	public void airlineDetailsGoToPaymentThatStaysUnpaid() {
		AirlineDetailsActivity details = start(AirlineDetailsActivity.class);
		assertEquals("成都-达拉斯", text(root(details), R.id.titlebar_title));
		ListView list = (ListView) details.findViewById(R.id.m_list);
		assertEquals(3, list.getAdapter().getCount());
		int[] transfer = { View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < 3; i++)
			assertEquals(transfer[i], row(list, i).findViewById(R.id.zhuan_layout).getVisibility());
		click(root(details), R.id.sure_zhifu);
		Intent pay = next(details);
		assertOpens(PaymentActivity.class, pay);
		assertPayingStaysUnpaid(start(PaymentActivity.class, pay));
	}

	/** Taps 去支付 on the payment screen: the billing stand-in answers unpaid and the screen stays. */
	private static void assertPayingStaysUnpaid(PaymentActivity payment) {
		click(root(payment), R.id.go_pay);
		assertEquals("支付未完成，订单仍为待支付", text(root(payment), R.id.tishi));
		assertFalse(payment.isFinishing());
	}

	/**
	 * Rules: each tab of MyFragment's order entries lists only its orders (2 to pay, 3 paid and not yet
	 * travelled, 4 finished: travelled, refunded or expired unpaid); a paid order cannot be deleted.
	 */
	@Test
	public void orderTabsFilterAndPaidOrderIsNotDeleted() {
		login();
		String toPay = order(0, 10, "甲").orderid, paid = order(1, 10, "乙").orderid, flown = order(5, -3, "丙").orderid,
				refunded = order(3, 10, "丁").orderid;
		Store.Order late = order(0, 10, "戊");
		late.jztime = LocalDateTime.now().minusMinutes(1);
		MainActivity main = myTab();
		int[] entries = { R.id.mAll_order, R.id.wait_pay, R.id.weichuxing, R.id.finished };
		String[][] expected = { { late.orderid, refunded, flown, paid, toPay }, { toPay }, { paid }, { late.orderid, refunded, flown } };
		ListView tab3 = null;
		for (int t = 0; t < 4; t++) {
			click(root(main), entries[t]);
			Intent in = next(main);
			assertEquals(t + 1, in.getIntExtra("ordertype", 0));
			ListView list = (ListView) start(AllOrderActivity.class, in).findViewById(R.id.order_list);
			waitForRows(list, expected[t].length);
			assertEquals(List.of(expected[t]), ids(list));
			tab3 = t == 2 ? list : tab3;
		}
		assertEquals(6, store.orders.get(late.orderid).otype);
		click(row(tab3, 0), R.id.delet_order);
		confirm();
		waitForToast("订单已支付，请申请退票");
		assertTrue(store.orders.containsKey(paid));
		assertEquals(1, tab3.getAdapter().getCount());
	}

	/** Job: refund of a paid order: the tickets listed, another one picked in the picker, the reason sent; that order is refund asked. */
	@Test
	public void refundPickedTicket() {
		login();
		Store.Order first = order(1, 10, "张三"), ticketed = order(5, 12, "李四");
		ticketed.passengers.get(0).ticknumber = "999-1234567890";
		RefundActivity refund = start(RefundActivity.class);
		View root = root(refund);
		waitFor("tickets", () -> text(root, R.id.second_tv).equals("乘客人:张三 客票号:(未出票)"));
		KePiaoXuanZeActivity k = picker(refund, R.id.tui_xuan);
		ListView list = (ListView) k.findViewById(R.id._list_view);
		assertEquals(2, list.getAdapter().getCount());
		click(row(list, 1), R.id.xuan_layout);
		pickBack(refund, k);
		assertEquals("乘客人:李四 客票号:999-1234567890", text(root, R.id.second_tv));
		type(refund, R.id.tui_why, "行程有变，不去了");
		click(root, R.id.ti_jiao);
		waitFor("refund asked", () -> refund.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ticketed.otype);
		assertEquals("行程有变，不去了", ticketed.reason);
		assertEquals(1, first.otype);
	}

	/** With no ticket to refund or change, 提交 asks for one. */
	@Test
	public void submitWithoutTicketAsksForOne() {
		login();
		for (Class<? extends Activity> c : List.of(RefundActivity.class, ChangeDateActivity.class)) {
			ShadowToast.reset();
			Activity a = start(c);
			type(a, R.id.tui_why, "行程有变，不去了");
			click(root(a), R.id.ti_jiao);
			assertEquals("请选择客票", ShadowToast.getTextOfLatestToast());
		}
	}

	/** A refund or date change that the server fails says so and closes its progress dialog. */
	@Test
	public void failedSubmitClosesProgress() {
		login();
		order(1, 10, "张三");
		List<Activity> screens = List.of(start(RefundActivity.class), start(ChangeDateActivity.class));
		for (Activity a : screens)
			waitFor("tickets", () -> text(root(a), R.id.second_tv).contains("张三"));
		serverFails();
		for (Activity a : screens) {
			ShadowToast.reset();
			type(a, R.id.tui_why, "行程有变，不去了");
			click(root(a), R.id.ti_jiao);
			waitForToast("服务异常");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/**
	 * Job: date change of a paid order with a new date from the date dialog; the order is date change
	 * asked. The picker opens with the first ticket ticked, and 确定 returns it.
	 */
	@Test
	public void changeDateOfFirstTicket() {
		login();
		Store.Order o = order(1, 10, "张三"), other = order(5, 12, "李四");
		ChangeDateActivity change = start(ChangeDateActivity.class);
		View root = root(change);
		waitFor("tickets", () -> text(root, R.id.second_tv).contains("张三"));
		KePiaoXuanZeActivity k = picker(change, R.id.g_xuan);
		ListView list = (ListView) k.findViewById(R.id._list_view);
		int[] ticks = new int[2];
		for (int i = 0; i < 2; i++)
			ticks[i] = shadowOf(((ImageView) row(list, i).findViewById(R.id.select_img)).getDrawable()).getCreatedFromResId();
		assertArrayEquals(new int[] { R.drawable.kepiao_select, R.drawable.kepiao_uniselect }, ticks);
		pickBack(change, k);
		assertEquals("乘客人:张三 客票号:(未出票)", text(root, R.id.second_tv));

		LocalDate d = LocalDate.now().plusDays(20);
		pickDate(change, R.id.gaiqi_time, d.getYear(), d.getMonthValue(), d.getDayOfMonth());
		assertEquals(d.toString(), text(root, R.id.gqtime_text));
		type(change, R.id.tui_why, "会议改期了，晚些走");
		click(root, R.id.ti_jiao);
		waitFor("date change asked", () -> change.isFinishing());
		assertEquals(4, o.otype);
		assertEquals(d.toString(), o.newdate);
		assertEquals(5, other.otype);
	}
}
