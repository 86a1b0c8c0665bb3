/*
 * Customer-service hub with a pager that has one FAQ page per question type and a row of text tabs
 * kept in step with it, plus buttons that dial the hotline or open the WeChat advice and feedback
 * screens. A tab click moves the pager, and each page change recolours the tabs through selectTab,
 * so tabs and pages stay matched by index.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberex.freefi.R;
import com.draberex.freefi.fragment.FAQFragment;

/**
 * 客服中心：常见问题 pages (one FAQFragment per question type), hotline, WeChat advice and
 * feedback.
 */
public class CustomerServicetActivity extends BaseActivity {
	/** Question types of the server's FAQ and their tab labels. */
	private static final String[] TYPES = { "1", "2", "3", "4" };
	/**
	 * Same order and length as TYPES; tab i and page i share index i.
	 */
	private static final String[] LABELS = { "预订须知", "支付问题", "退改签", "其他问题" };
	private static final String TEL = "4000000000";

	private ViewPager pager;
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_servicet);
		initTitleView("客服中心");
		initView();
	}

	private void initView() {
		tabs = (LinearLayout) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		for (int i = 0; i < TYPES.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(LABELS[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 gives each of the four tabs an equal share of the row.
			tabs.addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when the fragment manager holds no fragment
				// for that position yet, so each type's FAQFragment is built once and then reused.
				return new FAQFragment(TYPES[position]);
			}

			@Override
			public int getCount() {
				return TYPES.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page listener fires only on a change, so the first page's tab has to be coloured by
		// hand.
		selectTab(0);

		findViewById(R.id.tel_zixun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number in the dialer; the user still has to place
				// the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TEL)));
			}
		});
		findViewById(R.id.wcaht_zixun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CustomerServicetActivity.this, WchatAdvisoryActivity.class));
			}
		});
		findViewById(R.id.yijian_fankui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CustomerServicetActivity.this, YJFanKuiActivity.class));
			}
		});
	}

	private void selectTab(int position) {
		// Recolours every tab: the one at position gets the first colour and all the others get
		// the second.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xff1e88e5 : 0xff666666);
		}
	}
}
