/*
 * Wraps a list of plugin info items with a count taken from that list, as a GWT serializable
 * result.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIPluginResult implements IsSerializable {

    private List<UIPluginInfo> uiPlugins;

    private int totalCount;

    public UIPluginResult() {
    }

    /**
     * @param list
     */
    public UIPluginResult(List<UIPluginInfo> list) {
        uiPlugins = list;
        if (uiPlugins == null) {
            uiPlugins = new ArrayList<UIPluginInfo>();
        }
        // The count is the size at construction, e.g. 4 for four items, and later changes made
        // through getUiPlugins do not update it.
        this.totalCount = uiPlugins.size();
    }

    /**
     * @return the uiPlugins
     */
    public List<UIPluginInfo> getUiPlugins() {
        return uiPlugins;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

}
