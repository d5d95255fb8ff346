/*
 * Declares what every plugin offers: listing its properties, checking a given property list,
 * reporting info and format text, and accepting a logger and locale.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;
import java.util.Locale;

public interface IEPGManagerPlugin {

    // Plugin Methods
    public List<PluginProperty> getProperties() throws EPGPluginException;

    public boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException;

    public String getInfo();

    public void setLogger(IEPGPluginLogger logger);

    public String getFormat() throws EPGPluginException;
    
    public void setLocale(Locale locale);
}
