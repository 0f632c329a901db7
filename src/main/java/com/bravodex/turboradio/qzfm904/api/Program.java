/*
 * Holds one program's id, name and station start time, and converts a station "HH:mm" to the
 * device's "HH:mm". A GMT+8 calendar takes the hour and minute, and the formatter prints that
 * instant in the device's default zone.
 */
package com.bravodex.turboradio.qzfm904.api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Program {
	public String id;
	public String name;
	/** "HH:mm" in the station's time, GMT+8. */
	public String start_time;

	/**
	 * Turns a station time ("HH:mm", GMT+8) into this device's local "HH:mm", on today's date.
	 */
	public static String getLocalTime(String stationTime) {
		String[] arrTimes = stationTime.split(":");
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrTimes[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(arrTimes[1]));
		// For example, "08:30" on a GMT device prints "00:30". Seconds and the date stay at
		// today's values in GMT+8, and only hour and minute are printed.
		return new SimpleDateFormat("HH:mm").format(c.getTime());
	}
}
