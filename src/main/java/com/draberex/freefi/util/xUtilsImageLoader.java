package com.draberex.freefi.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;

/**
 * Loads a picture URL into a view with the Volley ImageLoader and a memory cache. The default head
 * picture shows while loading and on failure.
 */
public class xUtilsImageLoader {
	private ImageLoader imageLoader;

	public xUtilsImageLoader(Context context) {
		imageLoader = new ImageLoader(MyApplication.getRequestQueue(), new BitmapCache());
	}

	public void display(ImageView view, String url) {
		imageLoader.get(url, ImageLoader.getImageListener(view, R.drawable.air_tou, R.drawable.air_tou));
	}
}
