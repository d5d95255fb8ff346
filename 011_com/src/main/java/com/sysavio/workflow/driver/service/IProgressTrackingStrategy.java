package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.service.Service;

import org.jbpm.graph.exe.Token;

/**
 * Keeps the progress (percent complete) of the task a token runs.
 */
public interface IProgressTrackingStrategy extends Service
{
	void setPercentComplete( Token token, String percent );

	/** Marks the token's task complete (100 %). */
	void setComplete( Token token );

	/** @return the last progress of the token's task, or null */
	String getPercentComplete( Token token );
}
