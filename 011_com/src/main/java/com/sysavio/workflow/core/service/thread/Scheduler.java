package com.sysavio.workflow.core.service.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * A scheduler on a pool of named daemon threads. A periodic task that throws is logged and
 * stopped. The pool is made at start and shut down at stop; tasks given before start or after stop
 * are refused with an IllegalStateException.
 */
public class Scheduler<V> implements ISchedulerService<V> {

	private static final Logger logger = Logger.getLogger(Scheduler.class);

	private final String name;

	private final int coreSize;

	private final int maxSize;

	private ScheduledThreadPoolExecutor executor;

	/**
	 * @param name prefix of the thread names
	 * @param coreSize threads kept
	 * @param maxSize most threads (at least coreSize)
	 */
	public Scheduler(String name, int coreSize, int maxSize) {
		this.name = name;
		this.coreSize = Math.max(1, coreSize);
		this.maxSize = Math.max(this.coreSize, maxSize);
	}

	public synchronized void start() {
		if (executor != null) {
			return;
		}
		final AtomicInteger count = new AtomicInteger();
		executor = new ScheduledThreadPoolExecutor(coreSize, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		executor.setMaximumPoolSize(maxSize);
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public synchronized Future<V> schedule(Callable<V> task) {
		return running().submit(task);
	}

	public synchronized ScheduledFuture<?> schedule(final Runnable task, long initialDelay, long period) {
		Runnable logged = new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					logger.error("Periodic task of " + name + " failed and is stopped", e);
					throw e;
				}
			}
		};
		if (period <= 0) {
			return running().schedule(logged, initialDelay, TimeUnit.MILLISECONDS);
		}
		return running().scheduleAtFixedRate(logged, initialDelay, period, TimeUnit.MILLISECONDS);
	}

	private ScheduledThreadPoolExecutor running() {
		if (executor == null) {
			throw new IllegalStateException("Scheduler " + name + " is not started");
		}
		return executor;
	}
}
