/*
 * Immutable holder pairing a title id and activity type with the workflow process result, all
 * fixed at construction.
 */
package com.sysavio.watchpoint.pmm.entities.activity;

import java.io.Serializable;

import com.sysavio.workflow.core.WFSearchResult;

/**
 * Plain title activity.
 */
public class TitleActivity implements ITitleActivity, Serializable {

	private static final long serialVersionUID = 1L;

	private final Long titleId;
	/**
	 * Stored as given, so the WFSearchResult object is shared with the caller rather than copied.
	 */
	private final WFSearchResult process;
	private final TitleActivityType activityType;

	public TitleActivity(Long titleId, WFSearchResult process, TitleActivityType activityType) {
		this.titleId = titleId;
		this.process = process;
		this.activityType = activityType;
	}

	public Long getTitleId() {
		return titleId;
	}

	public TitleActivityType getActivityType() {
		return activityType;
	}

	public WFSearchResult getProcess() {
		return process;
	}
}
