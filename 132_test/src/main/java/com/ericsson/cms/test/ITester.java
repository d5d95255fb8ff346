package com.ericsson.cms.test;

/**
 * Implementations must call setReady on the notifier when done, or the run reports RUNNING
 * forever.
 */
public interface ITester {

	/**
	 * Runs tests and also reports results of individual test cases to logger
	 * 
	 * @param logger result logger
	 */
	public void run(ResultNotifier logger);
}
