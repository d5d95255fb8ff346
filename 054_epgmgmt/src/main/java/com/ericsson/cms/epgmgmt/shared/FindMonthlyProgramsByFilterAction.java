/*
 * Request for programs chosen by a UiProgramGuideFilter, limited by a start and a length, answered
 * with a ProgramGuideSearchResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;

public class FindMonthlyProgramsByFilterAction implements Action<ProgramGuideSearchResult> {

	/**
	 * Start and length are stored as passed with no range check, so negative or zero values are
	 * kept as they are.
	 */
	private int start;

	private int length;

	private UiProgramGuideFilter programGuideFilter;

	/**
	 * No-argument constructor for GWT RPC; both ints are 0 and the filter null until set.
	 */
	public FindMonthlyProgramsByFilterAction() {
	}

	public FindMonthlyProgramsByFilterAction(int start, int length, UiProgramGuideFilter programGuideFilter) {
		this.start = start;
		this.length = length;
		this.programGuideFilter = programGuideFilter;
	}

	public int getStart() {
		return start;
	}

	public FindMonthlyProgramsByFilterAction setStart(int start) {
		this.start = start;
		return this;
	}

	public int getLength() {
		return length;
	}

	public FindMonthlyProgramsByFilterAction setLength(int length) {
		this.length = length;
		return this;
	}

	public UiProgramGuideFilter getProgramGuideFilter() {
		return programGuideFilter;
	}

	/**
	 * Setters return this, so start, length and filter can be set in one chain.
	 */
	public FindMonthlyProgramsByFilterAction setProgramGuideFilter(UiProgramGuideFilter programGuideFilter) {
		this.programGuideFilter = programGuideFilter;
		return this;
	}

}
