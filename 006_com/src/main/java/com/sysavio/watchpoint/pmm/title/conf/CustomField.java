package com.sysavio.watchpoint.pmm.title.conf;

import java.io.Serializable;

/**
 * A custom field as the title screens show it: its value type and how it is edited.
 */
public class CustomField implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum DataType
	{
		BOOLEAN, DATE, FLOAT, INTEGER, STRING, TIME
	}

	public DataType dataType;
	public String name;
	public String displayName;
	public String groupId;
	public boolean multiLine;
	public boolean dropDown;
	public boolean anyValueAllowed = true;
	public boolean multiValue;
	public boolean jobParameter;
	public boolean jobScheduleParameter;
}
