/*
 * An indeterminate circular progress bar built from XML attributes, adding nothing to ProgressBar.
 */
package com.draberex.freefi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形加载进度条 (indeterminate).
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
