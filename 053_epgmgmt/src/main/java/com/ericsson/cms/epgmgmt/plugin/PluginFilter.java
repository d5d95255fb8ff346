/*
 * Picks, from a list of EPG formats, the active one with the highest version.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;

import java.util.List;

public class PluginFilter {

    /**
     * find the latest and active format version.
     * 
     * @param formats
     * @return
     */
    public EpgFormat filterLatestActiveFormat(List<EpgFormat> formats) {
        // The "0.0" seed means only versions above 0.0 qualify; with active 1.0, 2.1 and 2.0 the
        // result is 2.1, the first of equal versions wins, and the result is null when none
        // qualify.
        String latestVersion = "0.0";
        EpgFormat latestFormat = null;
        for (EpgFormat format : formats) {
            if (format.isActive()) {
                if (PluginVersionValidator.isNewVersion(format.getVersion(), latestVersion)) {
                    latestVersion = format.getVersion();
                    latestFormat = format;
                }
            }
        }

        return latestFormat;
    }
}
