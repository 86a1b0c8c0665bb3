/*
 * Row holder for list adapters: get either inflates a new row that carries its holder in its tag,
 * or recovers the holder from a recycled row's tag. getView caches each child lookup in the
 * SparseArray, and the setters build on it.
 */
package com.draberex.freefi.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of MyCommonAdapter. It rides on the row view's tag, and each looked-up child is
 * cached, so a row hands back the same view instances.
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	/**
	 * Inflates without attaching to parent, because the adapter returns the row and the list adds
	 * it itself; tagging here is what lets get recover this holder later.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * A recycled convertView must have been made by this class; any other tag fails the cast.
	 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return convertView;
	}

	/**
	 * The cast is unchecked: if the id names a view of another type, the caller's assignment
	 * throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public void setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
	}

	public void setImageResource(int viewId, int resId) {
		ImageView iv = getView(viewId);
		iv.setImageResource(resId);
	}
}
