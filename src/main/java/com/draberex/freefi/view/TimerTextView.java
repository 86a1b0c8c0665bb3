/*
 * Shows a countdown of days, hours, minutes and seconds that ticks once a second by posting itself
 * to its own view's queue. setTimes loads the start value, beginRun starts the ticks, and stopRun
 * ends them at the next tick. At zero the text clears and OrderConfirmActivity.button is disabled
 * if it is set.
 */
package com.draberex.freefi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draberex.freefi.activity.OrderConfirmActivity;

public class TimerTextView extends TextView implements Runnable {

	private long mday;
	private long mhour;
	private long mmin;
	private long msecond;// 天，小时，分钟，秒，均为计时器变量，存储实时计时数值，供计时器使用
	private boolean run = false; // 计时器是否继续运行的变量，true-继续计时；false-停止

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Expects at least four values, days first; negative days mark a passed deadline and show the
	 * closed text at once.
	 */
	public void setTimes(long[] times) {
			mday = times[0];
			if(mday<0){
			    run=false;
                setText("已截止");
            }
			mhour = times[1];
			mmin = times[2];
			msecond = times[3];

	}

	/**
	 * Borrows like a clock: 0 days 1:00:00 becomes 0:59:59.
	 */
	private void ComputeTime() {
		msecond--;
		if (msecond < 0) {
			mmin--;
			msecond = 59;
			if (mmin < 0) {
				mmin = 59;
				mhour--;
				if (mhour < 0) {
					mhour = 23;
					mday--;

				}
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	/**
	 * Each call starts another tick chain, so callers check isRun first. A passed deadline (negative
	 * days) does not start, so it keeps showing "已截止".
	 */
	public void beginRun() {
		run = mday >= 0;
		run();
	}

	public void stopRun() {
		run = false;
	}

	/**
	 * Draws the current value first, then schedules the next tick and decrements, so the text
	 * shows each value before its step. Leading units of zero are dropped, so five minutes nine
	 * seconds shows as 5:9.
	 */
	@Override
	public void run() {
		if (run) {
			String strTime = null;
			if (mday > 0) {
				strTime = mday + "天" + mhour + ":" + mmin + ":" + msecond;
			} else {
				if (mhour > 0) {
					strTime =  mhour + ":" + mmin + ":" + msecond;
				} else {
					if (mmin > 0) {
						strTime =  mmin + ":" + msecond;
					} else {
					   strTime = msecond+"";
					}
				}
			}
			setText(strTime);
			if(mday==0&&mhour==0&&mmin==0&&msecond==0){
				run = false;
				setText("");
				if(OrderConfirmActivity.button!=null){
					OrderConfirmActivity.button.setEnabled(false);
				}
			}
			// 递归调用本Runable对象，实现每隔一秒一次执行任务

			postDelayed(this, 1000);
			ComputeTime();
		} else { //停止计时器
			removeCallbacks(this);
		}
	}

}
