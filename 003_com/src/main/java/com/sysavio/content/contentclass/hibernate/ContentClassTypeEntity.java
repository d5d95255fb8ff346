package com.sysavio.content.contentclass.hibernate;

import java.io.Serializable;

/**
 * A row of PMM_CONTENT_CLASS_TYPE: a kind of content class (its id is the ordinal of
 * ContentClass.Type) and whether its titles group other titles (offers).
 */
public class ContentClassTypeEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private boolean titleGroup;

	public ContentClassTypeEntity()
	{
	}

	public ContentClassTypeEntity(int id, String name, boolean titleGroup)
	{
		this.id = id;
		this.name = name;
		this.titleGroup = titleGroup;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public boolean isTitleGroup()
	{
		return titleGroup;
	}
}
