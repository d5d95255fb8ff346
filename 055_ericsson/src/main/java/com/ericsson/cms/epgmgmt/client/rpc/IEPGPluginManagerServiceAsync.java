/*
 * Asynchronous twin of IEPGPluginManagerService: each call returns at once and hands the property
 * list, or the strings returned by a save, to its callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGPluginManagerServiceAsync {
    
    void getPluginProperties(Long systemID, AsyncCallback<List<UIPluginProperty>> callback);
    
    void savePluginProperties(Long systemID, List<UIPluginProperty> pluginProperties, AsyncCallback<List<String>> callback);
    
}
