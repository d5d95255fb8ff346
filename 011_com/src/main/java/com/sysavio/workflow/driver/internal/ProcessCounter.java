/*
 * Holds five independent atomic counters that the counting methods each raise by one per call,
 * ignoring the token passed, and that the monitor getters read. Nothing resets them, so each
 * counts from the object's creation.
 */
package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.driver.monitor.IProcessCounter;
import com.sysavio.workflow.driver.monitor.IProcessMonitor;

import java.util.concurrent.atomic.AtomicLong;

import org.jbpm.graph.exe.Token;

/**
 * Counts token life-cycle steps; published as a process monitor MBean.
 */
class ProcessCounter implements IProcessCounter, IProcessMonitor
{
	private final AtomicLong started = new AtomicLong();
	private final AtomicLong completed = new AtomicLong();
	private final AtomicLong failed = new AtomicLong();
	private final AtomicLong queued = new AtomicLong();
	private final AtomicLong branched = new AtomicLong();

	public void started( Token token )
	{
		started.incrementAndGet();
	}

	public void enqueued( Token token )
	{
		queued.incrementAndGet();
	}

	public void branched( Token token )
	{
		branched.incrementAndGet();
	}

	public void completed( Token token )
	{
		completed.incrementAndGet();
	}

	public void failed( Token token )
	{
		failed.incrementAndGet();
	}

	public long getStarted()
	{
		return started.get();
	}

	public long getCompleted()
	{
		return completed.get();
	}

	public long getFailed()
	{
		return failed.get();
	}

	public long getQueued()
	{
		return queued.get();
	}

	public long getBranched()
	{
		return branched.get();
	}

	public long getRunning()
	{
		// Derived rather than stored: with started 5, completed 2 and failed 1 it gives 2. The
		// queued and branched counts play no part.
		return started.get() - completed.get() - failed.get();
	}
}
