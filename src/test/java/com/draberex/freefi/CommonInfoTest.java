/*
 * Exercises the common-info screens reached from ChangYongActivity against the freshly reset
 * server store. Passengers, mailing addresses and invoice headers are each added through a form,
 * changed by opening a list row, and deleted through the title-bar button and a confirm dialog,
 * with each step checked against the store's maps. The helpers share one pattern: a screen is
 * started from the intent that the previous screen started, a save or delete counts as done once
 * that screen finishes, and a list is read only after its rows arrive. Each return to a list
 * starts a new activity from the intent kept by entry rather than reusing the earlier screen.
 */
package com.draberex.freefi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.draberex.freefi.activity.ChangYongActivity;
import com.draberex.freefi.activity.DizhiActivity;
import com.draberex.freefi.activity.FaPiaoActivity;
import com.draberex.freefi.activity.LvKeActivity;
import com.draberex.freefi.activity.TianXieChengJiXinXiActivity;
import com.draberex.freefi.activity.WDizhiActivity;
import com.draberex.freefi.activity.WFapiaoActivity;
import com.draberex.freefi.bean.InvoiceBean;
import com.draberex.freefi.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Common info from ChangYongActivity: passengers, mailing addresses, invoice headers. */
public class CommonInfoTest extends AppTest {

	/** The list of a, once it shows n rows. */
	private static ListView rows(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.cy_ck_list);
		waitForRows(list, n);
		// waitForRows accepts at least n rows, so this equality makes n exact, and a list that
		// grew past n fails here.
		assertEquals(n, list.getAdapter().getCount());
		return list;
	}

	/** Taps row i of a's list and starts the screen that it opens. */
	private static <T extends Activity> T open(Activity a, int i, Class<T> cls) {
		// tap builds a fresh row view and calls performItemClick, so the activity's item listener
		// must start the next screen; next fails the test if nothing was started.
		tap((ListView) a.findViewById(R.id.cy_ck_list), i);
		return start(cls, next(a));
	}

	/** The entry of ChangYongActivity (a row of it), as a fresh screen each time it is shown again. */
	private static Intent entry(int row) {
		// Each call starts a new ChangYongActivity and clicks the given row id, so the returned
		// intent can start the same list screen several times within one test.
		ChangYongActivity cy = start(ChangYongActivity.class);
		click(root(cy), row);
		return next(cy);
	}

	private static void saved(Activity a) {
		// Finishing is the only sign of success; waitFor idles the main looper so the save answer
		// can arrive, and fails after 10 s if a check keeps the screen open.
		click(root(a), R.id.save_lk);
		waitFor("saved", a::isFinishing);
	}

	private static void deleted(Activity a) {
		// Deleting takes two taps: the title-bar button, then the positive button of the latest
		// alert dialog.
		click(root(a), R.id.titlebar_right);
		confirm();
		waitFor("deleted", a::isFinishing);
	}

	/** Fills the passenger form as a user does: texts, the date dialogs, sex and the nationality list. */
	private static void fillPassenger(TianXieChengJiXinXiActivity t, String name, String phone) {
		type(t, R.id.ch_name, name);
		type(t, R.id.en_xing, "ZHANG");
		type(t, R.id.en_name, "SAN");
		type(t, R.id.credentials_edit, "E12345678");
		// pickDate takes a 1-based month, so 1990, 5, 1 is stored as "1990-5-1", as the first test
		// asserts.
		pickDate(t, R.id.birthday, 1990, 5, 1);
		pickDate(t, R.id.validily, 2030, 12, 31);
		click(root(t), R.id.man);
		click(root(t), R.id.nationality);
		// The first item of the nationality dialog is chosen; the first test expects it to be
		// stored as 中国.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(t, R.id.phone, phone);
	}

	/** Job: passengers listed; one added, changed (opened from its row) and deleted. */
	@Test
	public void passengersAddChangeDelete() {
		login();
		// Seeded straight into the store, so the list starts with one row and the added passenger
		// lands at row 1.
		Store.Passenger old = passenger("王五");
		Intent toList = entry(R.id.lk_layout);
		LvKeActivity lv = start(LvKeActivity.class, toList);
		assertEquals("王五", text(row(rows(lv, 1), 0), R.id.name));

		click(root(lv), R.id.add_lvke);
		TianXieChengJiXinXiActivity t = start(TianXieChengJiXinXiActivity.class, next(lv));
		fillPassenger(t, "张三", "13900001111");
		saved(t);
		// The new record is found by name because its id is assigned by the server side.
		Store.Passenger p = store.passengers.values().stream().filter(x -> "张三".equals(x.passengername)).findFirst().get();
		// The stored ptype is 护照 from the form, unlike the 成人 that the passenger helper writes.
		assertEquals(List.of("男", "中国", "1990-5-1", "2030-12-31", "护照", "E12345678", "13900001111"),
				List.of(p.gender, p.nationality, p.birthday, p.passportvalidday, p.ptype, p.theid, p.phone));

		lv = start(LvKeActivity.class, toList);
		rows(lv, 2);
		t = open(lv, 1, TianXieChengJiXinXiActivity.class);
		assertEquals("张三", text(root(t), R.id.ch_name));
		type(t, R.id.ch_name, "张三丰");
		saved(t);
		// Still two: the record opened from row 1 is updated under the same passengerid instead of
		// a third being added.
		assertEquals(2, store.passengers.size());
		assertEquals("张三丰", store.passengers.get(p.passengerid).passengername);

		lv = start(LvKeActivity.class, toList);
		rows(lv, 2);
		deleted(open(lv, 1, TianXieChengJiXinXiActivity.class));
		// Only the seeded passenger's id remains, so the delete removed the record opened from row
		// 1 and not row 0.
		assertEquals(List.of(old.passengerid), List.copyOf(store.passengers.keySet()));
	}

	/** Job: mailing addresses: add (deleteType 1), a row opens it (deleteType 2) to change, then delete. */
	@Test
	public void addressesAddChangeDelete() {
		login();
		Intent toList = entry(R.id.dz_layout);
		DizhiActivity dz = start(DizhiActivity.class, toList);
		// An empty list never reaches one row, so this waits only for the adapter to be set.
		waitFor("empty list", () -> ((ListView) dz.findViewById(R.id.cy_ck_list)).getAdapter() != null);
		click(root(dz), R.id.add_dizhi);
		Intent add = next(dz);
		// deleteType 1 marks the form as add mode; opening an existing row below yields 2.
		assertEquals(1, add.getIntExtra("deleteType", 0));
		WDizhiActivity w = start(WDizhiActivity.class, add);
		type(w, R.id.name, "李雷");
		type(w, R.id.phone, "13900002222");
		type(w, R.id.address, "北京市朝阳区一号");
		saved(w);
		Store.Address a = store.addresses.values().iterator().next();
		assertEquals(List.of(UID, "李雷", "13900002222", "北京市朝阳区一号"), List.of(a.userid, a.a_name, a.phone, a.a_address));

		DizhiActivity dz2 = start(DizhiActivity.class, toList);
		assertEquals("北京市朝阳区一号", text(row(rows(dz2, 1), 0), R.id.content_text));
		w = open(dz2, 0, WDizhiActivity.class);
		assertEquals(2, w.getIntent().getIntExtra("deleteType", 0));
		assertEquals("李雷", text(root(w), R.id.name));
		type(w, R.id.address, "上海市浦东新区二号");
		saved(w);
		assertEquals(1, store.addresses.size());
		// The edit keeps the same addressid, so the lookup by the original id sees the new text.
		assertEquals("上海市浦东新区二号", store.addresses.get(a.addressid).a_address);

		DizhiActivity dz3 = start(DizhiActivity.class, toList);
		rows(dz3, 1);
		deleted(open(dz3, 0, WDizhiActivity.class));
		assertTrue(store.addresses.isEmpty());
	}

	/** Job: invoice headers: add, change, delete; in pick mode one ticked header comes back in "fdata", two are refused. */
	@Test
	public void invoicesAddChangePickDelete() {
		login();
		Intent toList = entry(R.id.fp_layout);
		FaPiaoActivity fp = start(FaPiaoActivity.class, toList);
		click(root(fp), R.id.add_lvke);
		WFapiaoActivity w = start(WFapiaoActivity.class, next(fp));
		type(w, R.id.taitou_edit, "蓝海科技有限公司");
		saved(w);
		Store.Invoice inv = store.invoices.values().iterator().next();
		assertEquals("蓝海科技有限公司", inv.invoiceheader);

		FaPiaoActivity fp2 = start(FaPiaoActivity.class, toList);
		rows(fp2, 1);
		w = open(fp2, 0, WFapiaoActivity.class);
		type(w, R.id.taitou_edit, "蓝海科技股份有限公司");
		saved(w);
		assertEquals("蓝海科技股份有限公司", store.invoices.get(inv.invoiceid).invoiceheader);

		// A second header put straight into the store gives the pick-mode list two rows.
		Store.Invoice other = new Store.Invoice();
		other.invoiceid = store.id();
		other.userid = UID;
		other.invoiceheader = "个人";
		store.invoices.put(other.invoiceid, other);
		// With isshowchecked set, a row tap toggles a tick instead of opening the form, as the
		// taps below rely on.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), FaPiaoActivity.class).putExtra("isshowchecked", true);
		FaPiaoActivity picker = start(FaPiaoActivity.class, pick);
		ListView list = rows(picker, 2);
		tap(list, 0);
		tap(list, 1);
		click(root(picker), R.id.titlebar_right);
		// Rows 0 and 1 are both ticked, so confirming is refused with a toast and the screen stays
		// open.
		assertEquals("只能选择一个发票抬头", ShadowToast.getTextOfLatestToast());
		// A second tap on row 1 unticks it, leaving only row 0, the edited header.
		tap(list, 1);
		click(root(picker), R.id.titlebar_right);
		assertTrue(picker.isFinishing());
		List<?> fdata = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("fdata");
		assertEquals(1, fdata.size());
		assertEquals("蓝海科技股份有限公司", ((InvoiceBean) fdata.get(0)).getInvoiceheader());

		FaPiaoActivity fp3 = start(FaPiaoActivity.class, toList);
		rows(fp3, 2);
		deleted(open(fp3, 0, WFapiaoActivity.class));
		// Row 0 held the first header, so only the one added directly to the store remains.
		assertEquals(List.of(other.invoiceid), List.copyOf(store.invoices.keySet()));
	}

	/** Rules of the passenger form: an empty name and a wrong phone are refused before any request; once right, it saves once. */
	@Test
	public void passengerFormChecksBeforeSending() {
		login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TianXieChengJiXinXiActivity.class).putExtra("deleteType", 1);
		TianXieChengJiXinXiActivity t = start(TianXieChengJiXinXiActivity.class, i);
		// An empty form must be refused with a toast before any request; the store stays empty
		// until the last save.
		click(root(t), R.id.save_lk);
		assertEquals("请填写中文姓", ShadowToast.getTextOfLatestToast());
		// A ten-digit phone passes every other field but is refused as a wrong number.
		fillPassenger(t, "张三", "1390000111");
		click(root(t), R.id.save_lk);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(t, R.id.phone, "13900001111");
		saved(t);
		assertEquals(1, store.passengers.size());
		assertEquals("13900001111", store.passengers.values().iterator().next().phone);
	}
}
