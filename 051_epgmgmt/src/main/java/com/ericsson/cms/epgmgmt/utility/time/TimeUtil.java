/*
 * Formats elapsed milliseconds or minutes as fixed-width digit strings or readable text, splitting
 * milliseconds into whole hours plus the leftover minutes and seconds.
 */
package com.ericsson.cms.epgmgmt.utility.time;

import java.util.concurrent.TimeUnit;

public final class TimeUtil {

	private TimeUtil() {
	}
	
	/**
	 * Concatenates three two-digit fields with no separator, so 3,723,000 ms gives "010203"; hours
	 * above 99 just widen the string.
	 */
	public static String getDuration(long timeInMillSec) {
	    long hours = getHours(timeInMillSec);
	    long minutes = getMinutes(timeInMillSec);
	    long seconds = getSeconds(timeInMillSec);
	    
	    return String.format("%02d" + "%02d" + "%02d", hours, minutes, seconds);
	}

	/**
	 * For example, 125 minutes gives "0205".
	 */
	public static String getRuntime(int timeInMinute) {
		int hours = timeInMinute / 60;
		int minutes = timeInMinute % 60;
	    
	    return String.format("%02d" + "%02d", hours, minutes);
	}

	/**
	 * Leading zero units are omitted, so 65,000 ms gives "01 minutes 05 seconds.", while 3,605,000
	 * ms keeps "00 minutes" after "01 hours".
	 */
	public static String getTimeTook(long timeInMillSec) {
	    long hours = getHours(timeInMillSec);
	    long minutes = getMinutes(timeInMillSec);
	    long seconds = getSeconds(timeInMillSec);
	    
	    StringBuilder sb = new StringBuilder();
	    if (hours != 0) {
	    	sb.append(String.format("%02d hours ", hours));
	    }
	    if (hours != 0 || minutes != 0) {
	    	sb.append(String.format("%02d minutes ", minutes));
	    }
	    
	    sb.append(String.format("%02d seconds.", seconds));
	    
	    return sb.toString();
	}

	private static long getHours(long timeInMillSec) {
		return TimeUnit.MILLISECONDS.toHours(timeInMillSec);
	}

	/**
	 * Subtracts the whole hours expressed in minutes, leaving 0 to 59 for a non-negative input.
	 */
	private static long getMinutes(long timeInMillSec) {
		return TimeUnit.MILLISECONDS.toMinutes(timeInMillSec) - 
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillSec));
	}

	private static long getSeconds(long timeInMillSec) {
		return TimeUnit.MILLISECONDS.toSeconds(timeInMillSec) - 
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillSec));
	}
	
}
