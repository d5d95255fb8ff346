package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.ericsson.cms.epgmgmt.client.model.UiKeyName;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Provide a GWT interface for the program guide service.
 * 
 */
public interface IProgramGuideServiceAsync
{
    /**
     * Return the headends configured by the user.
     * 
     */
    public void getHeadendKeyNameList(AsyncCallback<List<UiKeyName>> async);
    
    /**
     * Find programs matching a filter.
     * 
     * @param start first program to return in result set
     * @param limit max number of programs to return in result set
     * @param dir sort direction
     * @param uiProgramGuideFilter filter to apply to program search criteria
     */
    public void findProgramsByFilter(int start, int limit, String dir, UiProgramGuideFilter uiProgramGuideFilter, AsyncCallback<ProgramGuideSearchResult> async);
}
