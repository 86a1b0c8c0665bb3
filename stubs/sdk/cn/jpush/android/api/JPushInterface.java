/* Stand-in for the JPush SDK: no push service here; these calls change nothing. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
