/*
 * Builds timestamps to the millisecond from the current local time, optionally followed by a
 * random number.
 */
package com.ericsson.cms.prepack.configmigration.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class TimestampGenerator {
	private static final String DATE_FORMAT = "yyyyMMddHHmmssSSS";

	private static final Random random = new Random();

	public static String generateTimeStampInMilSecond() {
		// A new formatter is created on every call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(new Date());
	}

	/**
	 * auto generate timestamp with random digit
	 */
	public static String generateTimeStampInMilSecondWithRandomDigit() {
		// The suffix ranges from 0 to 999 and has no zero padding, so the result's length varies.
		return generateTimeStampInMilSecond() + "-" + random.nextInt(1000);
	}
}
