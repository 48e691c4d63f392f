/*
 * Reads application-level meta-data declared in the manifest and returns an empty push log text.
 * getMetaValue turns every failed lookup into null: null arguments, no meta-data bundle, a missing
 * key or an unknown package.
 */
package com.example.xinfenqi.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关的工具方法。
 */
public class BaiduUtils {
	// 推送日志的缓存
	public static String logStringCache = "";

	/**
	 * 推送日志内容。推送服务在本项目中是不发送任何消息的替身，不会写下日志，所以为空字符串。
	 */
	public static String getLogText(Context context) {
		return "";
	}

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data；没有该项时返回 null。
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// GET_META_DATA is required here; without that flag the returned ApplicationInfo
			// carries no metaData bundle.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return null;
			}
			Object value = ai.metaData.get(metaKey);
			// String.valueOf also turns non-string meta-data values, such as integers or booleans,
			// into text.
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
