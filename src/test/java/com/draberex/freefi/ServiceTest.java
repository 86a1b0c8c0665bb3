/*
 * Walks the customer-service screens and two web-page screens in Robolectric, comparing what they
 * show and send with the server's store. Each step clicks a view, takes the Intent that click
 * started with next(), checks its target class and then starts that activity from the same Intent,
 * so the extras arrive as in the app. The first test covers the FAQ pager, also after recreation,
 * and the WeChat, phone and feedback buttons. The second follows the carousel and the registration
 * agreement to their WebViews and checks the URLs they loaded.
 */
package com.draberex.freefi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draberex.freefi.activity.CustomerServicetActivity;
import com.draberex.freefi.activity.LunBoActivity;
import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.activity.RegisterActivity;
import com.draberex.freefi.activity.UserProtocolActivity;
import com.draberex.freefi.activity.WchatAdvisoryActivity;
import com.draberex.freefi.activity.YJFanKuiActivity;
import com.draberex.freefi.server.FreefiServer;
import com.draberex.freefi.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Customer service (FAQ, WeChat advice, feedback, hotline) and the web pages. */
public class ServiceTest extends AppTest {

	/** The FAQ titles that the page of the pager shows, once loaded. */
	private static List<String> faq(CustomerServicetActivity cs, int page) {
		// The tag is the one FragmentPagerAdapter gives each page fragment, so page 3 is found as
		// "android:switcher:<pager id>:3"; f is null for a page the pager has not built yet, which
		// is why the test selects tab 3 before reading that page.
		Fragment f = cs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		ListView list = (ListView) f.getView().findViewById(R.id.faq_list);
		waitForRows(list, 1);
		return texts(list, R.id.faq_title);
	}

	/**
	 * Expected titles of one FAQ type in store order, numbered by position among that type only:
	 * with types "1", "4", "1" and titles A, B, C, type "1" gives "1.A" and "2.C".
	 */
	private List<String> faqOf(String type) {
		List<String> r = new ArrayList<>();
		for (Store.Faq f : store.faqs)
			if (f.type.equals(type))
				r.add((r.size() + 1) + "." + f.title);
		return r;
	}

	@Test
	public void customerServiceFaqWechatFeedbackHotline() {
		login();
		MainActivity main = myTab();
		click(main.findViewById(R.id.fragment_container), R.id.service_centre);
		Intent i = next(main);
		assertOpens(CustomerServicetActivity.class, i);
		ActivityController<CustomerServicetActivity> c = Robolectric.buildActivity(CustomerServicetActivity.class, i).setup();
		assertEquals(faqOf("1"), faq(c.get(), 0));
		CustomerServicetActivity cs = c.recreate().get(); // turning the phone restores the pages
		// Views come from the recreated activity, since those of the destroyed one are no longer
		// on screen.
		View root = root(cs);
		assertEquals(faqOf("1"), faq(cs, 0));
		((LinearLayout) cs.findViewById(R.id.tabs)).getChildAt(3).performClick();
		// Idling the main looper runs the tab click's queued work before the page is checked; tab
		// child 3 is pager page 3, which lists FAQ type "4".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewPager) cs.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(faqOf("4"), faq(cs, 3));

		click(root, R.id.wcaht_zixun);
		i = next(cs);
		assertOpens(WchatAdvisoryActivity.class, i);
		assertEquals("微信咨询", text(root(start(WchatAdvisoryActivity.class, i)), R.id.titlebar_title));

		click(root, R.id.tel_zixun);
		i = next(cs);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:4000000000", i.getDataString());

		click(root, R.id.yijian_fankui);
		i = next(cs);
		assertOpens(YJFanKuiActivity.class, i);
		YJFanKuiActivity fb = start(YJFanKuiActivity.class, i);
		EditText content = (EditText) fb.findViewById(R.id.problem_content);
		// Text of spaces only must be refused; after two submits the store holds one feedback
		// entry, which shows this try stored nothing.
		content.setText("   ");
		click(root(fb), R.id.submit);
		waitForToast("反馈内容不能为空");
		content.setText("希望增加悉尼往返的航线");
		click(root(fb), R.id.submit);
		waitForToast("已提交");
		assertTrue(fb.isFinishing());
		assertEquals(1, store.feedback.size());
		assertEquals(UID + " 希望增加悉尼往返的航线", store.feedback.get(0).userid + " " + store.feedback.get(0).content);
	}

	@Test
	public void carouselAndAgreementPages() throws Exception {
		MainActivity main = start(MainActivity.class);
		ViewPager carousel = (ViewPager) ((ViewGroup) main.findViewById(R.id.viewPager_menu)).getChildAt(0);
		waitFor("carousel", () -> carousel.getChildCount() > 0);
		carousel.getChildAt(0).performClick();
		Intent i = next(main);
		assertOpens(LunBoActivity.class, i);
		// The carousel link is BASE + "page/" + picture id, the img_url that the indexImage action
		// builds, and the next check shows LunBoActivity loads it unchanged.
		assertEquals(FreefiServer.BASE + "page/" + store.pictures.get(0).id, i.getStringExtra("url"));
		LunBoActivity lunBo = start(LunBoActivity.class, i);
		WebView web = (WebView) ((ViewGroup) lunBo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(i.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

		RegisterActivity register = start(RegisterActivity.class);
		click(root(register), R.id.user_protocol);
		i = next(register);
		assertOpens(UserProtocolActivity.class, i);
		UserProtocolActivity protocol = start(UserProtocolActivity.class, i);
		assertEquals("用户协议", text(root(protocol), R.id.titlebar_title));
		String url = shadowOf((WebView) protocol.findViewById(R.id.my_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/freefi_userprotocol.html", url);
		String page = new String(protocol.getAssets().open(url.substring(22)).readAllBytes(), "UTF-8");
		assertTrue(page.contains("用户协议"));
	}
}
