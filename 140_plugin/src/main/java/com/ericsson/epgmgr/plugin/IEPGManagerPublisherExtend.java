/*
 * Declares one boolean-returning export call taking a time string, trigger type, properties and
 * extra parameters.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;
import java.util.Map;

public interface IEPGManagerPublisherExtend {

    public boolean toEPGExport(String epgTime, String triggerType, List<PluginProperty> properties, Map<String, String> extraParams) throws EPGPluginException;

}
