/* Stand-in for the Umeng share image: keeps the drawable id, loads and uploads nothing. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
