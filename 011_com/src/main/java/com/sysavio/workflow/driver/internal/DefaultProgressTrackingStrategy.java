/*
 * Tracks task progress per token id as text percentages in a concurrent map. setComplete records
 * "100", and stop forgets every entry.
 */
package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.driver.service.IProgressTrackingStrategy;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jbpm.graph.exe.Token;

/**
 * Keeps the last progress reported for each token in memory.
 */
public class DefaultProgressTrackingStrategy implements IProgressTrackingStrategy
{
	private static final String COMPLETE = "100";

	private final ConcurrentMap<Long, String> progress = new ConcurrentHashMap<Long, String>();

	public String getServiceName()
	{
		return "Progress Tracking";
	}

	public void start()
	{
	}

	public void stop()
	{
		progress.clear();
	}

	public void setPercentComplete( Token token, String percent )
	{
		// A null report leaves the last value in place. Other reports are trimmed, so " 40 " is
		// stored as "40".
		if( percent != null )
		{
			progress.put( token.getId(), percent.trim() );
		}
	}

	public void setComplete( Token token )
	{
		progress.put( token.getId(), COMPLETE );
	}

	public String getPercentComplete( Token token )
	{
		// Null until a report arrives for the token, and again after stop.
		return progress.get( token.getId() );
	}
}
