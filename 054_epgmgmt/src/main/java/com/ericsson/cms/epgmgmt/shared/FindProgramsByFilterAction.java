/*
 * Holds a paged, sorted program search whose answer type is ProgramGuideSearchResult. Each setter
 * returns this action, so a request can be built in one chained call.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;

public class FindProgramsByFilterAction implements Action<ProgramGuideSearchResult>{
	/**
	 * Start and length default to zero and are stored unchecked, so negative values pass through
	 * unchanged.
	 */
	private int start;
	private int length;
	private String sortProperty ;
	private UiProgramGuideFilter programGuideFilter;
	public int getStart() {
		return start;
	}
	public FindProgramsByFilterAction setStart(int start) {
		this.start = start;
		return this;
	}
	public int getLength() {
		return length;
	}
	public FindProgramsByFilterAction setLength(int length) {
		this.length = length;
		return this;
	}
	public String getSortProperty() {
		return sortProperty;
	}
	public FindProgramsByFilterAction setSortProperty(String sortProperty) {
		this.sortProperty = sortProperty;
		return this;
	}
	public UiProgramGuideFilter getProgramGuideFilter() {
		return programGuideFilter;
	}
	public FindProgramsByFilterAction setProgramGuideFilter(
			UiProgramGuideFilter programGuideFilter) {
		this.programGuideFilter = programGuideFilter;
		return this;
	}

}
