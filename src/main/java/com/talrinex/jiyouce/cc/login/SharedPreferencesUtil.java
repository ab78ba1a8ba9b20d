/*
 * Wraps one private preferences file, "user_jiyouce", behind a process-wide singleton. getInstance
 * must run before any getter or save method, because the shared sp and editor fields are static
 * and are set only there. Getters return fixed fallbacks for missing keys, and each save method
 * commits straight away. clear wipes every key, including the register and first_login flags that
 * LoadingActivity checks.
 */
package com.talrinex.jiyouce.cc.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class SharedPreferencesUtil {
	private static SharedPreferencesUtil mSharedPreferencesUtil = null;
	private static final String SP_NAME = "user_jiyouce";
	private static final int MODE = Context.MODE_PRIVATE;
	private static Context mContext;
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	public final String OpenID = "OpenID";
	public final String NickName = "NickName";
	public final String Gender = "Gender";
	public final String Avatar = "Avatar";
	/**
	 * UserID and Source are int constants, not keys; getUserid and getSource read the literal
	 * names "UserID" and "Source".
	 */
	public final int UserID = 0;
	public final int Source = 0;
	public final String register = "register";
	public final String Birthday = "Birthday";

	public SharedPreferencesUtil() {
	}

	public String getBirthday() {
		return sp.getString(Birthday, "0000-00-00 0:00:00");
	}

	public String getOpenid() {
		return sp.getString(OpenID, " ");
	}

	public String getNickname() {
		return sp.getString(NickName, "点击登录");
	}

	public String getGender() {
		return sp.getString(Gender, "m");
	}

	public String getAvatar() {
		return sp.getString(Avatar, " ");
	}

	public int getUserid() {
		return sp.getInt("UserID", 0);
	}
	public int getOldUserid() {
		return sp.getInt("OldUserID", 0);
	}

	public int getSource() {
		return sp.getInt("Source", 0);
	}

	public boolean getRegister() {
		return sp.getBoolean(register, false);
	}

	/**
	 * The instance is created once. Every call rebinds the static context, preferences and editor
	 * to the given context's application context.
	 */
	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil();
		}
		mContext = context.getApplicationContext();
		sp = mContext.getSharedPreferences(SP_NAME, MODE);
		// One editor is shared by all save methods. commit writes to disk synchronously before
		// returning.
		editor = sp.edit();
		return mSharedPreferencesUtil;
	}

	// 键值为String型的存储实例
	public void saveString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void saveBoolean(String key, Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void saveLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveFont(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public long readLong(String key) {
		// A missing key returns 10, so callers cannot tell an absent value from a stored 10. The
		// same holds for 300000 in readInt, 15 in readFont and the string "false" in readString.
		long test = sp.getLong(key, 10);
		return test;
	}
	
	public String readString(String key) {
		String value = sp.getString(key, "false");
		return value;
	}

	public boolean readBoolean(String key) {
		Boolean value = false;
		value = sp.getBoolean(key, false);
		return value;
	}

	public int readInt(String key) {
		int value = 300000;
		value = sp.getInt(key, 300000);
		return value;
	}

	public float readFont(String key) {
		float value = 15;
		value = sp.getFloat(key, 15);
		return value;
	}

	public void clear(Context context) {
		if (context != null) {
			// Removing every key resets first_login and register, so the next LoadingActivity run
			// repeats device registration and the download chain.
			editor.clear();
			editor.commit();

			// Deletes the cached guess list that LoadingActivity writes, from the app's files
			// directory.
			File file = new File(context.getFilesDir(), "guesslist");
			if (file.exists()) {
				file.delete();
			}
			File file2 = new File(context.getFilesDir(), "guesslist");
			if (file2.exists()) {
				file2.delete();
			}
		}
	}
}
