/*
 * Reads and writes the app's default SharedPreferences with one typed pair of methods. put picks
 * the editor method from the runtime type of the value, and get picks the getter from the type of
 * the default value, so the two calls must use matching types for the same key.
 */
package com.example.xingfenqi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认 SharedPreferences 的存取（用户名、密码、登录状态、帮助页序号等）。
 */
public class SPUtils {

	private SPUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		// The application context is used so that any Context given, including an Activity, opens
		// the same preferences file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** 按值的类型保存；其它类型存为其字符串形式 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as a Double, is stored as its toString text: 1.5 becomes "1.5".
			// A null value goes to putString as null, which removes the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously before returning, so a later get sees the value at once.
		editor.commit();
	}

	/** 读取，返回值的类型与默认值相同 */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = prefs(context);
		// If the stored type differs from the default's type, SharedPreferences throws a
		// ClassCastException. For example, put(c, "n", 5) followed by get(c, "n", "") fails.
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else {
			return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
		}
	}
}
