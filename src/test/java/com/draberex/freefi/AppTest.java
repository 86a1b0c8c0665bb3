package com.draberex.freefi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.server.FreefiServer;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.view.CalendarViewAdapter;
import com.draberex.freefi.view.PopCalendar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Base of the app's tests: the replacement server of stubs/server, freshly seeded, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seed user of the server. */
	protected static final String UID = "1001", PHONE = "13800138000", PWD = "123456";

	protected FreefiServer server;
	protected Store store;

	@Before
	public void startServer() {
		server = FreefiServer.start();
		server.reset();
		store = server.store;
		// The calendar popup is one static instance that an earlier test's screen may still hold.
		PopCalendar.instance = null;
	}

	/** Runs the main looper, letting the network answer, until cond holds (10 s at most). */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = java.time.Instant.now().toEpochMilli() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (java.time.Instant.now().toEpochMilli() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the list shows at least n rows. */
	protected static void waitForRows(ListView list, int n) {
		waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The login that the app keeps in SP. */
	protected static Map<String, String> sp() {
		return new SP(RuntimeEnvironment.getApplication()).getLogingMessage();
	}

	/** Logs the seed user in as LoginActivity stores a login. */
	protected static void login() {
		new SP(RuntimeEnvironment.getApplication()).saveLoginMessage(UID, PHONE, PWD, "", "", "", "旅客", "");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity that a started, or fails. */
	protected static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			fail("no activity started");
		}
		return i;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The view of row i of a list or grid. */
	protected static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps row i of a list or grid. */
	protected static void tap(AdapterView<?> list, int i) {
		list.performItemClick(row(list, i), i, i);
	}

	/** The text of view id in each row of a list. */
	protected static List<String> texts(AdapterView<?> list, int id) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add(text(row(list, i), id));
		return r;
	}

	protected static void assertOpens(Class<?> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/** Taps 确定 on the latest alert dialog. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps the field that opens a date dialog, sets y-m-d (m 1-based) and taps 确定. */
	protected static void pickDate(Activity a, int id, int y, int m, int d) {
		click(root(a), id);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a bottom tab of main and returns the view of the tab then shown. */
	protected static View tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup box = (ViewGroup) main.findViewById(R.id.fragment_container);
		View shown = null;
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull("two tabs shown", shown);
				shown = box.getChildAt(i);
			}
		return shown;
	}

	/** MainActivity on its 我的 tab. */
	protected static MainActivity myTab() {
		MainActivity main = start(MainActivity.class);
		tab(main, R.id.btn_me);
		return main;
	}

	/** The next activity of class cls that anyone started (others before it are skipped). */
	protected static Intent started(Class<?> cls) {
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
	protected static <T extends Activity> Intent pick(Activity from, Class<T> cls, int code, Consumer<T> act) {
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

	/** The shown calendar popup. */
	protected static View popup() {
		return PopCalendar.instance.getContentView();
	}

	/** Taps day d on the shown calendar card, paging to its month first. */
	protected static void tapDay(LocalDate d) {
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

	/** A common passenger of the seed user, stored on the server. */
	protected Store.Passenger passenger(String name) {
		Store.Passenger p = new Store.Passenger();
		p.passengerid = store.id();
		p.userid = UID;
		p.passengername = name;
		p.theid = "E" + p.passengerid;
		p.ptype = "成人";
		store.passengers.put(p.passengerid, p);
		return p;
	}

	/** From now until the next test the server answers each request with status 500 (a null record that every action trips on). */
	protected void serverFails() {
		store.orders.put("", null);
	}

	/** Starts cls and leaves it while the server holds its answers, then lets n requests be answered. */
	protected void leaveBeforeAnswers(Class<? extends Activity> cls, int n) {
		List<String> answered = urlsSent();
		synchronized (store) {
			Robolectric.buildActivity(cls).setup().pause().stop().destroy();
		}
		waitFor(n + " answers", () -> answered.size() >= n);
	}

	/** The URLs of the app's requests that end from now on. */
	protected static List<String> urlsSent() {
		List<String> urls = new ArrayList<>();
		MyApplication.getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
		return urls;
	}
}
