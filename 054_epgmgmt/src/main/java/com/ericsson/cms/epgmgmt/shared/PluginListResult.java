package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;

import java.util.ArrayList;
import java.util.List;

public class PluginListResult implements Result {

    /**
     * Empty by default; the constructor and setPlugins keep the given reference, so a null passed
     * in is what getPlugins returns.
     */
    private List<UIEpgFormat> plugins = new ArrayList<UIEpgFormat>();

    /**
     * noarg constructor for Serializable. Do not delete.
     */
    public PluginListResult() {}

    /**
     * Constructs a PluginListResult
     * @param plugins The list of client side plugins in the response
     */
    public PluginListResult(List<UIEpgFormat> plugins) {
        this.plugins = plugins;
    }

    public List<UIEpgFormat> getPlugins() {
        return plugins;
    }

    public PluginListResult setPlugins(List<UIEpgFormat> plugins) {
        this.plugins = plugins;
        return this;
    }

}
