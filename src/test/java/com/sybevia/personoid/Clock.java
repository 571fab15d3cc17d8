package com.sybevia.personoid;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Fixes the app's clock: the app reads Calendar.getInstance(), so a default time zone whose
 * offset puts "now" on the given weekday and time (at second 0) makes every reading known.
 */
class Clock {
	static void at(int day_of_week, int hour, int minute) {
		Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		wall.set(Calendar.DAY_OF_WEEK, day_of_week);
		at(wall, hour, minute);
	}

	/** The same on the day of wall, a UTC calendar moved at most 24 days from today. */
	static void at(Calendar wall, int hour, int minute) {
		long now = System.currentTimeMillis();
		wall.set(Calendar.HOUR_OF_DAY, hour);
		wall.set(Calendar.MINUTE, minute);
		wall.set(Calendar.SECOND, 0);
		wall.set(Calendar.MILLISECOND, 0);
		TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "fixed"));
	}
}
