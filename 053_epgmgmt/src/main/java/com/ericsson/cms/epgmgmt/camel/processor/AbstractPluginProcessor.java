/*
 * Base for manageable processors that run an EPG manager plugin. The plugin instance is stored as
 * an exchange property by `bindPlugin`, and `cancel` and `isCancellable` find it again through the
 * exchange held by the manageable base class. A plugin implementing `ManagementFeature` decides
 * about cancellation itself, while any other plugin, or no plugin, counts as cancellable.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.plugin.PluginExecutor;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.ManagementFeature;

import java.util.Map;

import org.apache.camel.Exchange;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractPluginProcessor extends AbstractManageableProcessor {

    private PluginExecutor pluginExecutor;

    /**
     * Sets the plugin executor.
     * 
     * @param pluinExecutor
     */
    @Autowired
    public void setPluginExecutor(PluginExecutor pluinExecutor) {
        this.pluginExecutor = pluinExecutor;
    }

    /**
     * Gets the plugin executor.
     * 
     * @return plugin executor
     */
    public PluginExecutor getPluginExecutor() {
        return this.pluginExecutor;
    }

    protected IEPGManagerPlugin getBindedPlugin() {

        // Returns null when no exchange is held yet or no plugin was bound; otherwise it casts the
        // stored property to the plugin interface.
        if (this.getExchange() != null && this.getExchange().getProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE") != null) {
            return (IEPGManagerPlugin) this.getExchange().getProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE");
        }

        return null;
    }

    protected void bindPlugin(Exchange exchange, IEPGManagerPlugin plugin) {
        // Binding must happen before the plugin runs, or `cancel` cannot reach it;
        // `CleanResourceProcessor` later removes this same property.
        exchange.setProperty("EXCHANGE_PLUGIN_BEAN_INSTANCE", plugin);
    }

    @Override
    public void cancel() {
        // Does nothing when no plugin is bound or the plugin does not implement
        // `ManagementFeature`.
        IEPGManagerPlugin plugin = this.getBindedPlugin();
        if (plugin != null) {
            if (plugin instanceof ManagementFeature) {
                ((ManagementFeature) plugin).cancel();
            }
        }
    }

    /**
     * Traced cases: no bound plugin gives true; a plugin without `ManagementFeature` gives true; a
     * `ManagementFeature` plugin gives the Boolean under `isCanCancelPluginKey` in its status map,
     * and a missing key throws `EPGPluginException`.
     */
    public boolean isCancellable() {
        Boolean isCancellable = true;
        IEPGManagerPlugin currentPlugin = getBindedPlugin();
        if (currentPlugin != null) {
            if (currentPlugin instanceof ManagementFeature) {
                @SuppressWarnings("unchecked")
                Map<String, Object> status = ((ManagementFeature) currentPlugin).getPluginStatus();
                isCancellable = (Boolean) status.get("isCanCancelPluginKey");
                if (isCancellable == null) {
                    throw new EPGPluginException(" Invalid plugin. \"isCanCancelPluginKey\" should be implemented.");
                }

            } else {
                return true;
            }
        }
        return isCancellable;

    }
}
