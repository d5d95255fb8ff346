/*
 * Converts a stored EPG format record into its UI form, copying identity, version, state, info and
 * jar name. The stored type string is mapped onto the two-valued UI plugin type.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;

public final class FormatUtil {
    private FormatUtil() {
    }

    public static UIEpgFormat createUIEpgFormat(EpgFormat epgFormat) {
        UIEpgFormat uiEpgFormat = new UIEpgFormat();
        uiEpgFormat.setId(epgFormat.getId());
        uiEpgFormat.setName(epgFormat.getFormatName());
        uiEpgFormat.setVersion(epgFormat.getVersion());
        uiEpgFormat.setEnabled(epgFormat.isActive());
        uiEpgFormat.setDeleted(epgFormat.isDeleted());
        uiEpgFormat.setInfo(epgFormat.getInfo());

        // set format type
        PluginType type = getPluginTypeFromEpgFormat(epgFormat);
        uiEpgFormat.setType(type);
        uiEpgFormat.setJarName(epgFormat.getJarName());
        return uiEpgFormat;
    }

    protected static PluginType getPluginTypeFromEpgFormat(EpgFormat epgFormat) {
        // Only a type string equal to the name of EPGPluginTypeEnum.Provider maps to PROVIDER.
        // Every other value maps to RECEIVER. The type must be non-null.
        return epgFormat.getType().equals(EPGPluginTypeEnum.Provider.toString()) ? PluginType.PROVIDER : PluginType.RECEIVER;
    }
}
