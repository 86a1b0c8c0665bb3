package com.draberex.freefi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draberex.freefi.R;

/**
 * 下拉刷新、上拉加载。Vertical layout of header, one scrolling child (an AdapterView or a
 * ScrollView) and footer. The header's top margin moves the whole column: -header height at rest,
 * 0 while the header shows, -(header + footer height) while the footer shows. A side is pulled
 * only when its listener is set.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = -1;

	private View mHeader, mFooter, mTarget;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText;
	private int mHeaderHeight, mFooterHeight, mTouchSlop, mDownY;
	/** PULL_DOWN or PULL_UP while a pull is dragged, else 0. */
	private int mPull;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.view_refresh_header, this, false);
		mArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderHeight = measureHeight(mHeader);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, lp);
		mFooter = inflater.inflate(R.layout.view_refresh_footer, this, false);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooter.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measureHeight(mFooter);
	}

	/**
	 * The XML children are in place now: the footer goes after them, and the first list or
	 * ScrollView among them is the one whose top and bottom are watched.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < getChildCount() && mTarget == null; i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				mTarget = child;
			}
		}
	}

	private static int measureHeight(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** Closes the header (and anything else shown); harmless when nothing is refreshing. */
	public void onHeaderRefreshComplete() {
		reset();
	}

	/** Closes the footer (and anything else shown); harmless when nothing is refreshing. */
	public void onFooterRefreshComplete() {
		reset();
	}

	private void reset() {
		mRefreshing = false;
		setHeaderTop(-mHeaderHeight);
		mArrow.setRotation(0);
		mArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
	}

	private boolean atTop() {
		if (mTarget instanceof ScrollView) {
			return !mTarget.canScrollVertically(-1);
		}
		AdapterView<?> list = (AdapterView<?>) mTarget;
		View first = list.getChildAt(0);
		return first == null
				|| list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	private boolean atBottom() {
		if (mTarget instanceof ScrollView) {
			return !mTarget.canScrollVertically(1);
		}
		AdapterView<?> list = (AdapterView<?>) mTarget;
		View last = list.getChildAt(list.getChildCount() - 1);
		return last == null || list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/** Takes the gesture over from the child once the finger moves past its top or bottom. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = y;
			mPull = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			int dy = y - mDownY;
			if (dy > mTouchSlop && mOnHeaderRefreshListener != null && atTop()) {
				mPull = PULL_DOWN;
			} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null && atBottom()) {
				mPull = PULL_UP;
			} else {
				return false;
			}
			mDownY = y;
			return true;
		}
		return false;
	}

	/**
	 * Follows the finger at half its distance; released past the header (or footer) height, it
	 * stays open and calls the listener, else it closes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mPull == 0) {
			return super.onTouchEvent(e);
		}
		int distance = ((int) e.getRawY() - mDownY) / 2;
		int top = -mHeaderHeight + (mPull == PULL_DOWN ? Math.max(distance, 0) : Math.min(distance, 0));
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderTop(top);
			if (mPull == PULL_DOWN) {
				mArrow.setRotation(top >= 0 ? 180 : 0);
				mHeaderText.setText(top >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else {
				mFooterText.setText(-distance >= mFooterHeight ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture only closes.
			int pull = e.getAction() == MotionEvent.ACTION_UP ? mPull : 0;
			mPull = 0;
			if (pull == PULL_DOWN && top >= 0) {
				mRefreshing = true;
				setHeaderTop(0);
				mArrow.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (pull == PULL_UP && -distance >= mFooterHeight) {
				mRefreshing = true;
				setHeaderTop(-mHeaderHeight - mFooterHeight);
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				reset();
			}
			break;
		}
		return true;
	}

}
