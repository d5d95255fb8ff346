/*
 * Declares the GWT RPC contract for a system's plugin properties: getPluginProperties loads them
 * by systemID, and savePluginProperties sends an edited list back for the same id and answers with
 * a list of strings.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGPluginManagerService")
public interface IEPGPluginManagerService extends RemoteService {
    
    public List<UIPluginProperty> getPluginProperties(Long systemID) throws NeptuneException;
    
    public List<String> savePluginProperties(Long systemID, List<UIPluginProperty> pluginProperties) throws NeptuneException;
    
}
