package com.ericsson.cms.prepack.common.util.retry;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class RetryHelper {
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(RetryHelper.class));
	private static final int CORE_THREAD_POOL_SIZE = 3;
	private static final int DELAY = 10;
	private static final int MAX_RETRY = 3;
	/**
	 * One scheduler is shared by all helper instances, so at most three retries run at the same
	 * time across the whole class.
	 */
	private static ScheduledExecutorService service = Executors.newScheduledThreadPool(CORE_THREAD_POOL_SIZE);
	
	private int count;

	/**
	 * Schedules the given runnable after a fixed delay, up to a maximum number of retries per helper instance.
	 * 
	 * @param retryObject
	 *            the task to run again
	 */
	public void doRetry(Runnable retryObject) {
		LOGGER.debug("Scheduling retry object into thread pool: " + service.toString());
		// The count belongs to this instance, so each helper allows three schedules in its
		// lifetime. Once reached, a task is only logged and never run again.
		if (count < MAX_RETRY) {
			count++;
			service.schedule(retryObject, DELAY, TimeUnit.SECONDS);
			LOGGER.info(String.format("Retry Round %d scheduled for runnable: [%s]. Will be executed after %d seconds delay.", count, retryObject.toString(), DELAY));
		} else {
			LOGGER.error("Retry " + count + " threshold reached, operate on after the retry failed.");
		}
	}
}
