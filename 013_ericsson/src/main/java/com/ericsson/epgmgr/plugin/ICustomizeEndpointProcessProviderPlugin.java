/*
 * Processes a list of endpoint setting properties and may throw EPGPluginException.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;

public interface ICustomizeEndpointProcessProviderPlugin {

	public void process(List<PluginProperty> endpointSettingProperties)  throws EPGPluginException;

}
