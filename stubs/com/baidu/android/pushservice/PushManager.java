/*
 * Stand-in for the push SDK's com.baidu.android.pushservice.PushManager (no push server is
 * rebuilt): it keeps what it is given and sends nothing; no push message ever arrives.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
	private static int loginType;
	private static String apiKey;
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	private PushManager() {
	}

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
	}

	public static synchronized void setNotificationBuilder(Context context, int notificationBuilderId,
			CustomPushNotificationBuilder notificationBuilder) {
		builders.put(notificationBuilderId, notificationBuilder);
	}
}
