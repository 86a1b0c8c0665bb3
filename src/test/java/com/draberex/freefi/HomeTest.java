/*
 * Tests the start screen and its home tab by driving MainActivity through the inherited helpers
 * against the shared store. Tab tests check which screen each bottom button shows and that order
 * and refund entries send a logged-out user to LoginActivity. The home test seeds extra hot lines,
 * then uses footer and header pulls to page the list and checks where paging restarts. Opening a
 * row checks the extras TravelConfirmActivity receives.
 */
package com.draberex.freefi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draberex.freefi.activity.LoginActivity;
import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.activity.RefundActivity;
import com.draberex.freefi.activity.SettingActivity;
import com.draberex.freefi.activity.TravelConfirmActivity;
import com.draberex.freefi.fragment.HomeFragment;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start (MainActivity's tabs) and the home tab. */
public class HomeTest extends AppTest {

	@Test
	public void tabsSwitchAndOrderTabNeedsLogin() {
		MainActivity main = start(MainActivity.class);
		assertNotNull(tab(main, R.id.btn_wwang_list).findViewById(R.id.home_gridview));
		// Logged out, the order tab opens LoginActivity, and the selection stays on the home
		// button.
		assertOpens(LoginActivity.class, next(main));
		assertTrue(main.findViewById(R.id.btn_message).isSelected());

		login();
		// After login() the same button now shows the order list, not the login screen.
		View v = tab(main, R.id.btn_wwang_list);
		assertNotNull(v.findViewById(R.id.order_list));
		assertEquals("全部订单", text(v, R.id.titlebar_title));
		assertTrue(main.findViewById(R.id.btn_wwang_list).isSelected());
		v = tab(main, R.id.btn_contacts);
		assertEquals("助手", text(v, R.id.titlebar_title));
		assertNotNull(v.findViewById(R.id.tuipiao_layout));
		v = tab(main, R.id.btn_me);
		assertEquals(PHONE, text(v, R.id.user_phone));
		// Going back to home moves the selection off the other buttons.
		assertNotNull(tab(main, R.id.btn_message).findViewById(R.id.home_gridview));
		assertFalse(main.findViewById(R.id.btn_me).isSelected());
	}

	/** 退票 reads the login when tapped, while MainActivity stays open. */
	@Test
	public void assistantFollowsLoginAndLogout() {
		MainActivity main = start(MainActivity.class);
		View assistant = tab(main, R.id.btn_contacts);
		click(assistant, R.id.tuipiao_layout);
		assertOpens(LoginActivity.class, next(main));
		login();
		click(assistant, R.id.tuipiao_layout);
		assertOpens(RefundActivity.class, next(main));
		// Logging out happens in SettingActivity while main stays open, so the next tap proves 退票
		// rereads the login on each tap.
		SettingActivity setting = start(SettingActivity.class);
		tap((ListView) setting.findViewById(R.id.list), 2); // 退出登录
		click(assistant, R.id.tuipiao_layout);
		assertOpens(LoginActivity.class, next(main));
	}

	/** The app left before the home tab has loaded does not crash when the answers come. */
	@Test
	public void homeLeftBeforeItLoads() {
		leaveBeforeAnswers(MainActivity.class, 2);
	}

	@Test
	public void homeShowsCarouselAndHotLinesPagesAndOpensFlight() {
		// 41 hot lines (the seed's 5 and 36 more): pages of 20, 20 and 1.
		for (int i = 0; i < 36; i++) {
			Store.Line l = new Store.Line();
			l.id = "h" + i;
			l.from = "SHA";
			l.to = "BKK";
			l.company = "航空" + i;
			l.hot = true;
			// Marked hot so the home list pages it in with the seed lines.
			store.lines.put(l.id, l);
		}
		MainActivity main = start(MainActivity.class);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.ref_layout);
		ViewPager carousel = (ViewPager) ((ViewGroup) main.findViewById(R.id.viewPager_menu)).getChildAt(0);
		ListView hot = (ListView) main.findViewById(R.id.home_gridview);
		// The carousel shows one page per stored picture.
		waitFor("carousel", () -> carousel.getAdapter().getCount() == store.pictures.size());
		waitForRows(hot, 20);
		View first = row(hot, 0);
		assertEquals("北京 纽约 蓝天航空 ￥4880 326人想去", text(first, R.id.starting) + " " + text(first, R.id.destination) + " "
				+ text(first, R.id.air_company) + " " + text(first, R.id.h_price) + " " + text(first, R.id.how_much));
		// Each footer pull appends a page: 20, then 40, then 41 rows.
		home.onFooterRefresh(pull);
		waitForRows(hot, 40);
		home.onFooterRefresh(pull);
		waitForRows(hot, 41);

		// A header pull starts the paging again, so the next footer pull asks page 2.
		home.onHeaderRefresh(pull);
		// A header pull drops the list back to the first page of 20.
		waitFor("page 1 again", () -> hot.getAdapter().getCount() == 20);
		home.onFooterRefresh(pull);
		String end = main.getString(R.string.load_finish);
		// Stops on either more rows or the load_finish toast, so a wrongly repeated page fails the
		// count check below rather than hanging.
		waitFor("next page", () -> hot.getAdapter().getCount() > 20 || end.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(40, hot.getAdapter().getCount());
		// With the 5 seed lines first, h0 to h14 fill rows 5 to 19, so page 2 starts at h15.
		assertEquals("航空15", text(row(hot, 20), R.id.air_company));

		hot.performItemClick(first, 0, 0);
		Intent i = next(main);
		assertOpens(TravelConfirmActivity.class, i);
		assertEquals("1", i.getStringExtra("lineid"));
		assertEquals(DateUtil.getNowDate3(), i.getStringExtra("m_date"));
	}
}
