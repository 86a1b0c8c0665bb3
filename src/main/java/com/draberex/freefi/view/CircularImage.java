/*
 * An ImageView that clips its picture to the largest circle centred in the view.
 */
package com.draberex.freefi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像。An ImageView whose picture is clipped to the largest centred circle.
 */
public class CircularImage extends ImageView {

	private final Path mCircle = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw, so a size change takes effect and circles never pile up in the
		// path.
		mCircle.reset();
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore keep the clip from reaching anything drawn after the image.
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}

}
