package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Tasks to run once the services have started. Tasks registered after start() run at once.
 */
public class PostStart {

	private static final Logger logger = Logger.getLogger(PostStart.class);

	private static final PostStart instance = new PostStart();

	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final List<Boolean> asyncFlags = new ArrayList<Boolean>();
	private boolean started;
	private ExecutorService executor;

	private PostStart() {
	}

	public static PostStart getInstance() {
		return instance;
	}

	/**
	 * @param task the task
	 * @param async whether to run it on its own thread rather than in the starting thread
	 */
	public void register(Runnable task, boolean async) {
		boolean runNow;
		synchronized (this) {
			runNow = started;
			if (!runNow) {
				tasks.add(task);
				asyncFlags.add(async);
			}
		}
		if (runNow) {
			run(task, async);
		}
	}

	/**
	 * Runs the registered tasks, in order.
	 */
	public void start() {
		List<Runnable> toRun;
		List<Boolean> flags;
		synchronized (this) {
			started = true;
			toRun = new ArrayList<Runnable>(tasks);
			flags = new ArrayList<Boolean>(asyncFlags);
			tasks.clear();
			asyncFlags.clear();
		}
		for (int i = 0; i < toRun.size(); i++) {
			run(toRun.get(i), flags.get(i));
		}
	}

	private void run(final Runnable task, boolean async) {
		if (async) {
			synchronized (this) {
				if (executor == null) {
					executor = Executors.newCachedThreadPool();
				}
			}
			executor.submit(() -> safeRun(task));
		} else {
			safeRun(task);
		}
	}

	private void safeRun(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			logger.error("Post start task failed", e);
		}
	}
}
