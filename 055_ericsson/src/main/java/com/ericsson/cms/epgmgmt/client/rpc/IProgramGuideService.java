package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.shared.ProgramGuideSearchResult;
import com.ericsson.cms.epgmgmt.client.model.UiKeyName;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Provide a GWT interface for the program guide service.
 * 
 */
@RemoteServiceRelativePath("service/epgmgmt/IProgramGuideService")
public interface IProgramGuideService extends RemoteService 
{
    /**
     * Return the headends configured by the user.
     * 
     */
    public List<UiKeyName> getHeadendKeyNameList() throws NeptuneException;
    
    /**
     * Find programs matching a filter.
     * 
     * @param start first program to return in result set
     * @param limit max number of programs to return in result set
     * @param dir sort direction
     * @param uiProgramGuideFilter filter to apply to program search criteria
     * @return result set containing a list of programs and total count matching search criteria
     * @throws NeptuneException on failed search
     */
    public ProgramGuideSearchResult findProgramsByFilter(int start, int limit, String dir, UiProgramGuideFilter uiProgramGuideFilter) throws NeptuneException;
}
