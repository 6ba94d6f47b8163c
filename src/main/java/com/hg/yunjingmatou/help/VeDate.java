/*
 * Formats the current time as a timestamp string, using US locale digits whatever the device
 * language.
 */
package com.hg.yunjingmatou.help;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VeDate {

	/** Now, as yyyy-MM-dd HH:mm:ss. */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
