package com.ericsson.cms.epgmgmt.lifecycle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PollInitialization {
	private static Logger logger = LoggerFactory.getLogger(PollInitialization.class);
	/*  every 1 seconds to check the initialization status by default*/
	private long interval = 1000;
	/*  if initialization does not complete within 180 seconds, throw exception*/
	private long timeout = 180 * 1000;
	/*  initial value should be false, only if initialization finish, this flag will 
	 * 	be set to true.*/
	private volatile boolean isFinished = false;
	
	private volatile Throwable exception;
	
	public PollInitialization() {
	}
	
	public PollInitialization(long interval, long timeout) {
		this.interval = interval;
		this.timeout = timeout;
	}
	
	/**
	 * Runs init() on its own thread and blocks the caller, checking every interval ms until init()
	 * returns or throws. Throws IllegalStateException on timeout, when the calling thread is
	 * interrupted, or wrapping whatever init() threw.
	 */
	public void doInit() {
		final Thread thread = new Thread() {
			public void run() {
				init();
				isFinished = true;
			}	
		};
		
		// The handler also marks the run finished, so a throwing init() ends the wait at once
		// instead of waiting for the timeout.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				exception = e;
				isFinished = true;
			}
			
		});
		
		thread.setName("EPG-PollingInitialization");
		thread.start();
		
		long start = System.currentTimeMillis();
		while(!isFinished) {
			// Checked before each sleep, so the wait can run up to one interval past timeout; with
			// the defaults, at most 180 checks one second apart.
			if (System.currentTimeMillis() - start >= timeout) {
				thread.interrupt();
				throw new IllegalStateException("Initialization fail within " +
						timeout + " millisec");
			}
			
			logger.debug("Polling initialization process...");
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e1) {
				logger.info("Interrup current thread's sleep ", e1);
				throw new IllegalStateException(e1);
			}
		}
		
		// Only the handler sets exception, so non-null means init() threw.
		if (exception != null) {
			throw new IllegalStateException("Initialization fail with exception: ", exception);
		}
	}
	
	public abstract void init();
}
