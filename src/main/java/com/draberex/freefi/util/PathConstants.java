package com.draberex.freefi.util;

import android.os.Environment;

import java.io.File;

public class PathConstants {

	/**
	 * The app's folder on external storage, made when missing.
	 */
	public static String getApppath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "freefi");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
