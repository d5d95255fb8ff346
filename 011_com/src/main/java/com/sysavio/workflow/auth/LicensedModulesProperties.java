/*
 * Reads comma-separated module lists from a resource bundle loaded once when the class
 * initialises. Callers name a property and receive its entries trimmed, with blanks and repeats
 * removed, in their original order.
 */
package com.sysavio.workflow.auth;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Contains list of modules in Neptune Workflow used for licensing support
 *
 */
public class LicensedModulesProperties
{
    private static final String BUNDLE_NAME = "com.sysavio.workflow.auth.licensedModules";
    /**
     * A missing bundle makes class initialisation fail, so every later use of the class fails too.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =ResourceBundle.getBundle( BUNDLE_NAME );

    LicensedModulesProperties () {}

    public static List<String> getModules (String propertyName) throws MissingResourceException {
        List<String> modules = new ArrayList<String>();

        // Throws MissingResourceException when the bundle has no such property.
        String modulesValue = RESOURCE_BUNDLE.getString( propertyName );

        String[] valueArray = modulesValue.split(",");

        for (String value : valueArray) {
            value = value.trim();
            // For a value of "a, b,,a" the result is [a, b]: the empty piece is dropped and the
            // second "a" is ignored.
            if ((value.length() > 0) && !modules.contains(value)) {
                modules.add(value);
            }
        }

        return modules;
    }

    public static Enumeration<String> getKeys() {
        return RESOURCE_BUNDLE.getKeys();
    }
}
