package com.sysavio.watchpoint.pmm.core;

import java.io.Serializable;

/**
 * How a metadata document was mapped to titles.
 */
public class MetadataMapInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Status
	{
		/** The titles were found (and updated). */
		MAPPED,
		/** No title holds the asset: the document needs a manual mapping. */
		TITLES_NOT_FOUND,
		/** More than one asset matched: the assets need a manual mapping. */
		DUPLICATE_ASSETS_FOUND
	}

	private final Status status;
	private final String mappedTitles;
	private final String duplicateAssets;

	/**
	 * @param mappedTitles the ids of the mapped titles, comma separated
	 * @param duplicateAssets for DUPLICATE_ASSETS_FOUND: "[path|id,id|name,name]"
	 */
	public MetadataMapInfo(Status status, String mappedTitles, String duplicateAssets)
	{
		this.status = status;
		this.mappedTitles = mappedTitles;
		this.duplicateAssets = duplicateAssets;
	}

	public Status getStatus()
	{
		return status;
	}

	public String getMappedTitles()
	{
		return mappedTitles;
	}

	public String getDuplicateAssets()
	{
		return duplicateAssets;
	}
}
