/*
 * Schedules a repeating alarm that starts the given service class with the given action, first at
 * once and then every interval.
 */
package com.galravia.orchard.decoratelive.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询服务
 */
public class PollingUtils {

	/**
	 * 每隔seconds秒启动一次服务，第一次立即启动
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 and FLAG_UPDATE_CURRENT make a repeat call for the same class and action
		// match the earlier PendingIntent, so the new alarm replaces the old one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME counts from boot and doesn't wake a sleeping device; the interval is
		// converted from seconds to milliseconds.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000, pendingIntent);
	}
}
