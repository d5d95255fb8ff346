/*
 * Mutable RPC request for one page of targeted titles. It names the site and its type, a window of
 * rows as a start index and a maximum count, the sort column with its kind and order, the columns
 * to return, and search and status filters. Every field is filled through setters after the
 * no-argument constructor, with no checks on the values.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

public class UiTargetedTitlesRequest implements IsSerializable {
	
	private int siteId;
	/**
	 * Together with maxRecordCount, this defines which slice of the result the page covers.
	 */
	private int startIndex;
	private int maxRecordCount;

	private String sortColumnName;
	/**
	 * Tells how sortColumnName should be interpreted: as a title, metadata or site column.
	 */
	private UiSortColumnType sortColumnType;
	private String sortColumnAssetType;
	/**
	 * Kept as a plain string, and its values are not checked here.
	 */
	private String sortOrder;

	private List<UiColumn> columns;

	private UISiteType siteType;
	/**
	 * Both filter strings start empty rather than null, so their getters return a non-null value
	 * unless a setter is given null.
	 */
	private String srchTxt = "";
	private String siteTitleStatus = "";


	public UiTargetedTitlesRequest () {
		
	}
	
	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	public void setMaxRecordCount(int maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}

	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}
	
	public UiSortColumnType getSortColumnType() {
		return sortColumnType;
	}

	public void setSortColumnType(UiSortColumnType sortColumnType) {
		this.sortColumnType = sortColumnType;
	}

	public String getSortColumnAssetType() {
		return sortColumnAssetType;
	}

	public void setSortColumnAssetType(String sortColumnAssetType) {
		this.sortColumnAssetType = sortColumnAssetType;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List<UiColumn> getColumns () {
		return columns;
	}
	
	public void setColumns (List<UiColumn> columns) {
		this.columns = columns;
	}
	
	public UISiteType getSiteType() {
		return siteType;
	}

	public void setSiteType(UISiteType siteType) {
		this.siteType = siteType;
	}

	/** The quick search text; empty for no filter. */
	public String getSrchTxt() {
		return srchTxt;
	}

	public void setSrchTxt(String srchTxt) {
		this.srchTxt = srchTxt;
	}

	/** The site-title status to list (a DistributionStatus or TrackingStatus name); empty for all. */
	public String getSiteTitleStatus() {
		return siteTitleStatus;
	}

	public void setSiteTitleStatus(String siteTitleStatus) {
		this.siteTitleStatus = siteTitleStatus;
	}
}
