/*
 * Lists three filter modes. toString returns each mode's display name, so LEADINGTASK prints
 * IngestByLeadingTask, and each is method tests for one constant.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

public enum FilterTypeEnum {	
	EMPTYFILTER("Blank"),
	LEADINGTASK("IngestByLeadingTask"),
	SINCELASTME("SinceLastME");
	private String name;

	private FilterTypeEnum(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}
	
	public boolean isEmptyFilter() {
		return this == EMPTYFILTER;
	}
	
	public boolean isLeadingTask() {
		return this == LEADINGTASK;
	}
	
	public boolean isLastEnhance() {
		return this == SINCELASTME;
	}
	
}
