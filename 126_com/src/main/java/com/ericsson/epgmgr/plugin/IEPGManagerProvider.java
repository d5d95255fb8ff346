/*
 * Adds one call to the plugin contract that converts a named input file into ETV format using
 * given properties.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;

public interface IEPGManagerProvider extends IEPGManagerPlugin {

    // Provider methods
    public boolean toETVFormat(String inputFileName, String outputFileName, List<PluginProperty> properties) throws EPGPluginException;

}
