/*
 * Holds fixed identifiers for the blackout export plugin: its name, version, format, license and
 * ETV format.
 */
package com.ericsson.cms.epgmgmt.blackout.publisher;

import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;

/**
 * Contains the plugin information.
 */
public class PluginInfo {
    public static final String PLUGIN_NAME = "blackout";
    public static final String VERSION = "10.3.0";
    public static final String FORMAT_NAME = "BLACKOUT";
    public static final String LICENSE_NAME = "BLACKOUT";
    /**
     * Taken from the enum constant's name, so the value is "ETV_MIX".
     */
    public static final String ETV_FORMAT = ExportETVTypeEnum.ETV_MIX.name();
}
