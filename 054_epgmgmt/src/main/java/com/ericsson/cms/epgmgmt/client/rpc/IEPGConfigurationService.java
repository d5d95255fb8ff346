/*
 * GWT RPC contract for reading configuration values by key, as a string or as an int, called from
 * the client through IEPGConfigurationServiceAsync.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/epgmgmt/IEPGConfigurationService")
public interface IEPGConfigurationService extends RemoteService {
    

    public String getConfigStringValue(String key) throws NeptuneException;
    
    /**
     * Async callers receive this int result boxed as Integer.
     */
    public int getConfigIntValue(String key) throws NeptuneException;
    
}
