package com.sysavio.watchpoint.pmm.title.conf;

import java.io.Serializable;

/** One value a variable may take, with the label it is shown by. */
public class VariableOption implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String value;
	private final String displayName;

	public VariableOption(String value, String displayName)
	{
		this.value = value;
		this.displayName = displayName;
	}

	public String getValue()
	{
		return value;
	}

	public String getDisplayName()
	{
		return displayName;
	}
}
