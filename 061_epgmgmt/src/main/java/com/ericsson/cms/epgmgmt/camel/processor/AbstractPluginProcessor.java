/*
 * Base for processors that run their work through a plug-in executor injected by Spring. Cancel
 * requests and the cancellable check both go straight to that executor.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.plugin.PluginExecutor;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract class for all plug-in processors.
 * 
 * 
 */
public abstract class AbstractPluginProcessor extends AbstractManageableProcessor {

    private PluginExecutor pluginExecutor;

    @Autowired
    public void setPluginExecutor(PluginExecutor pluinExecutor) {
        pluginExecutor = pluinExecutor;
    }

    public PluginExecutor getPluginExecutor() {
        return pluginExecutor;
    }

    @Override
    public void cancel() {
        // Needs the executor to have been injected first. The parent's cancel is not called here.
        pluginExecutor.cancel();
    }

    public boolean isCancellable() {
        return pluginExecutor.isCancellable();
    }

}
