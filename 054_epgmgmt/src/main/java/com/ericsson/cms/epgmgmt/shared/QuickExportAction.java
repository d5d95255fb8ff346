/*
 * Requests a quick export driven by a UITask, a program guide filter and an extendionFilters map
 * keyed by String, answered with a ListResult of String. All three values are stored as given,
 * either at construction or through the setters.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;

import java.util.Map;

/**
 * This class is a Gwt-Dispatch action for a quick export with the given task and filters.
 */
public class QuickExportAction implements Action<ListResult<String>> {
    private UITask uiTask;
    private UiProgramGuideFilter pgFilter;
    private Map<String, Object> extendionFilters;

    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public QuickExportAction() {}

    /**
     * No argument is checked; null filters are stored as null.
     */
    public QuickExportAction(UITask uiTask, UiProgramGuideFilter pgFilter, Map<String, Object> extendionFilters) {
        this.uiTask = uiTask;
        this.pgFilter = pgFilter;
        this.extendionFilters = extendionFilters;
    }

	public UITask getUiTask() {
        return uiTask;
    }

	public QuickExportAction setUiTask(UITask uiTask) {
	    this.uiTask = uiTask;
	    return this;
    }

	public UiProgramGuideFilter getPgFilter() {
        return pgFilter;
    }

	public QuickExportAction setPgFilter(UiProgramGuideFilter pgFilter) {
	    this.pgFilter = pgFilter;
	    return this;
    }

	public Map<String, Object> getExtendionFilters() {
        return extendionFilters;
    }

	/**
	 * Returns void, unlike setUiTask and setPgFilter, so it ends a setter chain.
	 */
	public void setExtendionFilters(Map<String, Object> extendionFilters) {
        this.extendionFilters = extendionFilters;
    }

}
