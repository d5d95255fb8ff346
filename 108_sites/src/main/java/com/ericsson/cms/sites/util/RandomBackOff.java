package com.ericsson.cms.sites.util;

import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Computes retry delays with a randomized exponential offset added to a base wait.
 */
public class RandomBackOff {

	final static int maxRetryCount = 10;

	final static int cap = 180; // Max random offset is 3 minutes
	static Random rnd = new Random();
	static Logger logger = Logger.getLogger(RandomBackOff.class.getName());
	public static int getRandomNumber(int min,int max)  
	{  
		// Bounds are inclusive; for example getRandomNumber(0, 4) returns 0 through 4.
		return rnd.nextInt((max -min) + 1) + min;  
	}

	/**Returns retry wait time in seconds, using a randomized exponential back-off
	 * @param currentAttempts
	 * @param waitingTime
	 * @return
	 */
	public static int getWaitTimeInSeconds(int currentAttempts, int waitingTime)
	{
		// Clamping to 10 keeps the exponent at 9 at most, so max is never above 512.
		if (currentAttempts>maxRetryCount)
			currentAttempts=maxRetryCount;

		int max  = (int) Math.pow(2,currentAttempts-1);
		// For example, attempt 10 draws 0 to 512 and caps at 180, so the offset is 0 to 180
		// seconds.
		int offset = Math.min( cap, getRandomNumber(0,max));
		int waitTime = offset+waitingTime; // Intial wait Time.

		return waitTime;
	}

}
