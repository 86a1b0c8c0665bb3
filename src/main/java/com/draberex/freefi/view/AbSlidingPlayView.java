package com.draberex.freefi.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片栏。A ViewPager over the added page views that moves on by itself every sleep
 * time once startPlay is called, from the last page back to the first; fewer than two pages never
 * move.
 */
public class AbSlidingPlayView extends LinearLayout {

	private ViewPager mViewPager;
	private List<View> mViews = new ArrayList<View>();
	private AbOnItemClickListener mOnItemClickListener;
	private int mSleepTime = 3000;
	private Handler mHandler = new Handler();

	private Runnable mPlay = new Runnable() {
		@Override
		public void run() {
			int count = mViews.size();
			if (count < 2) {
				return;
			}
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
			mHandler.postDelayed(this, mSleepTime);
		}
	};

	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(mAdapter);
	}

	/** Appends the pages; a click on one reports its index to the item click listener. */
	public void addViews(List<View> views) {
		for (View view : views) {
			final int position = mViews.size();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(position);
					}
				}
			});
			mViews.add(view);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void startPlay() {
		mHandler.removeCallbacks(mPlay);
		mHandler.postDelayed(mPlay, mSleepTime);
	}

	/** The app asks only for type 1, the cyclic play this view always does. */
	public void setPlayType(int type) {
	}

	public void setSleepTime(int sleepTime) {
		mSleepTime = sleepTime;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** Stops the play when the view leaves the window. */
	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mPlay);
		super.onDetachedFromWindow();
	}

}
