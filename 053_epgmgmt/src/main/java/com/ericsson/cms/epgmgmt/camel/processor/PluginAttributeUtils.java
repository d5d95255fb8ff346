/*
 * Reads boolean and string attributes from a plugin's attribute map. Flags default to true when
 * the attribute is absent, but to false when the plugin or its map is null. setIngestHeader copies
 * the four ingest flags onto a Camel message as headers named after the attributes.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import org.apache.camel.Message;
import org.apache.commons.lang.StringUtils;

public class PluginAttributeUtils {
    private PluginAttributeUtils() {

    }

    /**
     * Any value other than "false", in any case, counts as true. A missing key gives null, which
     * also counts as true. For example, "FALSE" gives false, while "no" or an absent value gives
     * true.
     */
    public static boolean isTrue(IEPGManagerPlugin plugin, PluginAttribute attrib) {
        if ((plugin == null) || (plugin.getAttributes() == null)) {
            return false;
        } else {
            return !StringUtils.equalsIgnoreCase("false", plugin.getAttributes().get(attrib));
        }
    }

    public static boolean validateForPlugin(IEPGManagerPlugin plugin) {
        return isTrue(plugin, PluginAttribute.VALIDATE);
    }

    public static boolean validationRuleForPlugin(IEPGManagerPlugin plugin) {
        return isTrue(plugin, PluginAttribute.VALIDATIONRULE);
    }

    public static boolean nomalizationRuleForPlugin(IEPGManagerPlugin plugin) {
        return isTrue(plugin, PluginAttribute.NORMALIZATIONRULE);
    }

    public static boolean mergeForPlugin(IEPGManagerPlugin plugin) {
        return isTrue(plugin, PluginAttribute.MERGE);
    }

    public static boolean isExportToStg(IEPGManagerPlugin plugin) {
        return isTrue(plugin, PluginAttribute.EXPORT_TO_STG);

    }

    public static boolean isExportToXml(IEPGManagerPlugin plugin) {
        return (isTrue(plugin, PluginAttribute.EXPORT_TO_XML));
    }

    /**
     * Only the validate, validation rule, normalization rule and merge flags become headers. The
     * export flags are not set.
     */
    public static void setIngestHeader(Message message, IEPGManagerProvider plugin) {

        message.setHeader(PluginAttribute.VALIDATE.toString(), validateForPlugin(plugin));
        message.setHeader(PluginAttribute.VALIDATIONRULE.toString(), validationRuleForPlugin(plugin));
        message.setHeader(PluginAttribute.NORMALIZATIONRULE.toString(),
                nomalizationRuleForPlugin(plugin));
        message.setHeader(PluginAttribute.MERGE.toString(), mergeForPlugin(plugin));
    }

    /**
     * Returns null when the plugin, its map or the attribute is missing.
     */
    private static String getPluginAttribute(IEPGManagerPlugin plugin, PluginAttribute attrib) {
        if ((plugin == null) || (plugin.getAttributes() == null)) {
            return null;
        } else {
            return (plugin.getAttributes().get(attrib));
        }
    }

    public static String getPluginETVFormat(IEPGManagerPlugin plugin) {
        return getPluginAttribute(plugin, PluginAttribute.ETV_FORMAT);
    }

    public static String getPluginInfo(IEPGManagerPlugin plugin) {
        return getPluginAttribute(plugin, PluginAttribute.INFO);
    }
}
