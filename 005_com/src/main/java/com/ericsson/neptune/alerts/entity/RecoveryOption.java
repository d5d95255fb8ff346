package com.ericsson.neptune.alerts.entity;

import java.io.Serializable;

/**
 * One way to recover from an alert: a hyperlink to follow, a command to run or an instruction to read.
 */
public class RecoveryOption implements Serializable
{
	private static final long serialVersionUID = 1L;

	private RecoveryOptionType type;
	private String description;
	private String value;

	public RecoveryOptionType getType()
	{
		return type;
	}

	public void setType(RecoveryOptionType type)
	{
		this.type = type;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
