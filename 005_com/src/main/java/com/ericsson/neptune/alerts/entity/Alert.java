/*
 * Carries one alert between layers as a serializable bean whose fields are set and read only
 * through plain getters and setters, with no checks, so any field may be null until it is set.
 */
package com.ericsson.neptune.alerts.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One alert raised by a component: its severity, source, text, time and the ways to recover from it.
 */
public class Alert implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private SeverityType severity;
	private String source;
	private String message;
	private Date date;
	/**
	 * Starts as an empty list so a new alert has no recovery options rather than null; the getter
	 * hands out this list itself, so a caller that adds to it changes the alert.
	 */
	private List<RecoveryOption> recoveryOptions = new ArrayList<RecoveryOption>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public SeverityType getSeverity()
	{
		return severity;
	}

	public void setSeverity(SeverityType severity)
	{
		this.severity = severity;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public List<RecoveryOption> getRecoveryOptions()
	{
		return recoveryOptions;
	}

	public void setRecoveryOptions(List<RecoveryOption> recoveryOptions)
	{
		this.recoveryOptions = recoveryOptions;
	}
}
