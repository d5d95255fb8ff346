package com.sysavio.content.contentclass.hibernate;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of PMM_CONTENT_CLASS: a content class with its metadata constraints as XML.
 */
public class ContentClassEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	Long id;
	String name;
	String description;
	boolean isDefault;
	int specialUsageId;
	String metadataXml;
	Date updateDate;
	ContentClassTypeEntity contentClassType;

	public ContentClassTypeEntity getContentClassType()
	{
		return contentClassType;
	}
}
