/*
 * Converts between Unix seconds and dates: formats a seconds value with a SimpleDateFormat
 * pattern, and reads the current time in seconds.
 */
package bbs.actoys.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间操作
 * 
 */
public class TimeUtil {

	/**
	 * 格式化时间
	 * 
	 * @param timestamp
	 *            second
	 */
	public static String formatTime(long timestamp, String format) {
		// Seconds to milliseconds for Date, e.g. 60 becomes 60000; formatting uses the default
		// time zone and locale.
		timestamp = timestamp * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(timestamp));
	}

	/**
	 * 取得当前时间戳
	 * @return second
	 */
	public static int getTimeStamp() {
		Calendar calendar = Calendar.getInstance();
		// Dividing milliseconds by 1000 drops the fraction of a second before the cast to int.
		return (int) (calendar.getTimeInMillis() / 1000);
	}
}
