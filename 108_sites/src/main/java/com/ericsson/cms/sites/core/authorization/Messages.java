/*
 * Resolves display strings for the authorization package from the messages bundle. A missing key
 * returns the key wrapped in exclamation marks, such as "!SitesModule.DisplayName!", instead of
 * throwing.
 */
package com.ericsson.cms.sites.core.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.ericsson.cms.sites.core.authorization.messages";
    // the locale is applied by the ResourceBundleLocaleModifier aspect woven around getBundle
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Private so the class is used only through its static method.
     */
    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return new StringBuilder().append('!').append(key).append('!').toString();
        }
    }
}
