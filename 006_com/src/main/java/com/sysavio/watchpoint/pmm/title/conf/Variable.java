package com.sysavio.watchpoint.pmm.title.conf;

import java.io.Serializable;

/** A metadata field (or group of fields) of a title configuration: name, label and XPath. */
public abstract class Variable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String xPath;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/** The XPath relative to the configuration's asset, starting with "/". */
	public String getXPath()
	{
		return xPath;
	}

	public void setXPath(String xPath)
	{
		this.xPath = xPath;
	}
}
