/*
 * GWT RPC contract for plugins: it reads and saves a plugin's properties, lists plugin formats for
 * a JobType, and checks whether a plugin is active. Every method declares NeptuneException.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGPluginManagerService")
public interface IEPGPluginManagerService extends RemoteService {
    /**
     * Takes a boxed Long, so null can be sent, while isPluginActive takes a primitive long.
     */
    List<UIPluginProperty> getPluginProperties(Long id) throws NeptuneException;

    List<String> savePluginProperties(Long id, List<UIPluginProperty> plist) throws NeptuneException;
    
    List<UIEpgFormat> getPlugins(JobType type) throws NeptuneException;
    
    boolean isPluginActive(long id) throws NeptuneException;
}
