/*
 * Stores the signed-in user's profile strings and a boolean "other" flag in the app-private
 * SharedPreferences file "setting". The constructor opens one Editor that every write reuses; each
 * write commits synchronously and returns whether it was saved. Reads go straight to the
 * SharedPreferences.
 */
package com.draberex.freefi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SP {
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	public SP(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * photourl is stored under "headurl", the key that getLogingMessage reads back.
	 */
	public boolean saveLoginMessage(String uid, String phone, String pwd, String address, String birthday, String email, String nickname, String photourl) {
		editor.putString("uid", uid);
		editor.putString("phone", phone);
		editor.putString("pwd", pwd);
		editor.putString("address", address);
		editor.putString("birthday",birthday);
		editor.putString("email", email);
		editor.putString("nickname", nickname);
		editor.putString("headurl", photourl);
		return editor.commit();
	}

	public Map<String, String> getLogingMessage() {
		Map<String, String> map = new HashMap<String, String>();
		// A key that is absent comes back as an empty string, so the map always holds all eight
		// keys, even before any login is saved.
		map.put("uid", sharedPreferences.getString("uid", ""));
		map.put("phone", sharedPreferences.getString("phone", ""));
		map.put("pwd", sharedPreferences.getString("pwd", ""));
		map.put("address", sharedPreferences.getString("address", ""));
		map.put("birthday", sharedPreferences.getString("birthday", ""));
		map.put("email", sharedPreferences.getString("email", ""));
		map.put("nickname", sharedPreferences.getString("nickname", ""));
		map.put("headurl", sharedPreferences.getString("headurl", ""));
		return map;
	}
	
	/**
	 * Writes any key as a string; to change one profile field, pass a key used by
	 * saveLoginMessage.
	 */
	public boolean updateLoginMessage(String key, String value){
		editor.putString(key, value);
		return editor.commit();
	}

	public boolean setOtherLogin(boolean other) {
		editor.putBoolean("other", other);
		return editor.commit();
	}

	public boolean getOtherLogin() {
		return sharedPreferences.getBoolean("other", false);
	}
	
	/**
	 * Removes every key, including the "other" flag, and drops the commit result.
	 */
	public void clearData() {
		editor.clear().commit();
	}
}
