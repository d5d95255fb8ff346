package com.sysavio.workflow.core.service.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

/**
 * A pool of threads running tasks once or periodically. It runs tasks only between start and
 * stop.
 */
public interface ISchedulerService<V> {

	void start();

	void stop();

	Future<V> schedule(Callable<V> task);

	/**
	 * Runs the task at a fixed rate: first after initialDelay, then every period milliseconds.
	 */
	ScheduledFuture<?> schedule(Runnable task, long initialDelay, long period);
}
