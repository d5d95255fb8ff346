package com.ericsson.epgmgr.plugin;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *  <code>IEPGManagerPlugin</code> interface is EPGManger's SPI and its implementing <code>Classes</code> are being
 *  <code>singleton</code> in nature. This interface contains the methods, which may be required by the plugins that
 *  interface with <code>EPG Manager</code> context.
 */
public interface IEPGManagerPlugin {
    
    /**
     * This <code>method</code> is a <code>generic</code> and abstract in nature. It returns the properties required by
     * the plugin. It returns a <code>List</code> of {@link PluginProperty Published Properties} by the plugin.
     * 
     * @return a List of {@link PluginProperty Properties} published by the plugin.
     * @throws EPGPluginException
     */
    List<PluginProperty> getProperties() throws EPGPluginException;

    /**
     * This <code>method</code> is a <code>generic</code> and abstract in nature. It returns the file format supported 
     * by the plugin.
     * 
     * @return a String format supported by the plugin.
     * @throws EPGPluginException
     */
    String getFormat() throws EPGPluginException;

    /**
     * This <code>method</code> is a <code>generic</code> and abstract in nature. It receives a <code>List</code> of 
     * {@link PluginProperty Properties} and validates the same.
     * 
     * @param a List of {@link PluginProperty Properties} to be validated
     * @return a boolean, <tt>true</tt> if the passed in {@link PluginProperty Properties} are valid
     *         otherwise <tt>false</tt>.
     * @throws EPGPluginException
     */
    boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException;

    /**
     * This <code>method</code> provides a {@link Locale} to the plugin.
     * 
     * @param a Locale to be set for the instance
     */
    void setLocale(Locale loc);

    /**
     * This <code>method</code> provides a {@link IEPGPluginLogger Logger} implementation to the plugin.
     * 
     * @param a pluginLogger to be set for the instance
     */
    void setLogger(IEPGPluginLogger logger);

    /**
     * This <code>method</code> is a <code>generic</code> and abstract in nature. It returns <code>version</code> of the
     * plugin.
     * 
     * @return a String value, descibing plugins version
     */
    String getVersion();

    /**
     * This <code>method</code> is a <code>generic</code> and abstract in nature. It returns a <code>Map</code> of
     * {@link PluginAttribute plugin Attributes}
     * 
     * @return a Map of PluginAttributes against String values
     */
    Map<PluginAttribute, String> getAttributes();
}
