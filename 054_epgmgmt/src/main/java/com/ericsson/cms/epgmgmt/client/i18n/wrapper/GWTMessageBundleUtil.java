/*
 * Sends every label lookup through one shared GWTMessageBundle, always passing "epg" as the second
 * argument and forwarding the caller's default value. The overloads cover plain strings, strings
 * with arguments, string arrays and string maps.
 */
package com.ericsson.cms.epgmgmt.client.i18n.wrapper;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.GWTMessageBundle;

import java.util.Map;

public class GWTMessageBundleUtil {

    protected static final GWTMessageBundle messageBundle = MessageBundleFactory.getGWTMessageBundle();

    public static String getLocalizedLable(String labelKey, String defaultValue) {
        return messageBundle.getMessageValue(labelKey, "epg", defaultValue);
    }

    /**
     * This overload puts an empty string before the arguments and hands the arguments on
     * unformatted.
     */
    public static String getLocalizedLable(String labelKey, String defaultValue, Object... arguments) {
        return messageBundle.getMessageValue(labelKey, "epg", defaultValue, "", arguments);
    }

    public static String[] getLocalizedLable(String labelKey, String[] defaultValue) {
        return messageBundle.getMessageValue(labelKey, "epg", defaultValue);
    }

    public static Map<String, String> getLocalizedLable(String labelKey, Map<String, String> defaultValue) {
        return messageBundle.getMessageValue(labelKey, "epg", defaultValue);
    }
}
