package com.ericsson.epgmgr.plugin;

import java.util.List;
import java.util.Map;

/**
 * EPG enhance plugin framework
 */

public interface IEPGManagerEnhancer extends IEPGManagerProvider
{
    /**
     * Retrieve enhanced EPG data based on external content.
     *
     * @param packageCriteria A key-value map of the criteria used for retrieving the package corresponding to the enhancer instance.
     * @param externalContent Package external content being enhanced
     * @param epgFields A list of maps containing EPG fields matching the external content
     * @param params List of plugin parameters
     * @return A map of lists of maps containing enhanced EPG data
     * @throws EPGPluginException if the enhanced data cannot be generated
     */
    public Map<String, List<Map<String, String>>> generateEnhanceEpgData(Map<String, List<String>> packageCriteria, final Map<String, List<String>> externalContent, final List<Map<String, String>> epgFields,
            final List<PluginProperty> params) throws EPGPluginException;
}
