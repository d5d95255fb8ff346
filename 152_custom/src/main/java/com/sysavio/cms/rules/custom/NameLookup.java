package com.sysavio.cms.rules.custom;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class for looking up the name of a custom rule.
 */
public class NameLookup
{
    private static final String RB_BASE_NAME = "com.sysavio.cms.rules.custom.Names";

    /**
     * Looks up the given key for the value in the given locale.
     *
     * @param name The name of the custom rule to look up.
     * @param locale The locale to look up the name in.
     * @return The name of the custom rule.
     */
    public static String lookupValue(String name, Locale locale)
    {
        // The bundle is resolved per call with the standard fallback from the requested locale to
        // the base bundle; a key missing from every candidate throws MissingResourceException
        // rather than returning null.
        ResourceBundle bundle = ResourceBundle.getBundle(RB_BASE_NAME, locale);
        return bundle.getString(name);
    }
}
