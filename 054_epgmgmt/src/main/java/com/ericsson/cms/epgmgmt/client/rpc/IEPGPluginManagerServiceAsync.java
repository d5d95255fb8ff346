/*
 * Async twin of IEPGPluginManagerService: results and NeptuneException failures reach the trailing
 * callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IEPGPluginManagerServiceAsync {

    void getPluginProperties(Long id, AsyncCallback<List<UIPluginProperty>> callback);

    void savePluginProperties(Long id, List<UIPluginProperty> plist, AsyncCallback<List<String>> callback);
    
    /**
     * JobType is sent as an argument, so it must be GWT-serializable.
     */
    void getPlugins(JobType type, AsyncCallback<List<UIEpgFormat>> callback);
    
    /**
     * The Boolean callback mirrors the primitive boolean result.
     */
    void isPluginActive(long id, AsyncCallback<Boolean> callback);

}
