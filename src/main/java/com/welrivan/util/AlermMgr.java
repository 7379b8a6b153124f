/*
 * Turns a date into an epoch-millisecond alarm time, and sets or cancels one wake-up alarm that
 * opens the caller's own class as an activity. setRingAlarmTime and cancelRingAlarmTime build the
 * same PendingIntent (same class, request code 0), so a cancel removes what a set made and a
 * second set replaces the first.
 */
package com.welrivan.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlermMgr {

	private static final AlermMgr instance = new AlermMgr();

	public static AlermMgr getInstance() {
		return instance;
	}

	/** month 1 to 12; round: the repeat period in days, 0 for none */
	public long getRepeatNextMillisTimeFromDate(int year, int month, int day, int hour, int minute, int second, int round) {
		Calendar calendar = Calendar.getInstance();
		// Clearing first zeroes the milliseconds that getInstance took from the current time, so
		// the result lands on a whole second.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		long now = System.currentTimeMillis();
		// For 2020-1-1 08:30 with round 7, whole weeks are added until the time is past now; with
		// round 0 a past date is returned as it is.
		while (round > 0 && calendar.getTimeInMillis() <= now)
			calendar.add(Calendar.DAY_OF_MONTH, round);
		return calendar.getTimeInMillis();
	}

	public void setRingAlarmTime(Context context, long millis) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, millis, ringIntent(context));
	}

	public void cancelRingAlarmTime(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(ringIntent(context));
	}

	private PendingIntent ringIntent(Context context) {
		Intent intent = new Intent(context, context.getClass());
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
