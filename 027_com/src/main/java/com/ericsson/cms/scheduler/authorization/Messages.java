package com.ericsson.cms.scheduler.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to facilitate retrieval from messages resource bundle
 */
public class Messages {
    
    
    /**
     * Base name of the bundle. The locale is chosen by the aspect noted below, not by this class.
     */
    private static final String BUNDLE_NAME = "com.ericsson.cms.scheduler.authorization.messages";

    // The locale of the bundle is supplied by the ResourceBundleLocaleModifier aspect woven around getBundle
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
        // Utility class
    }

    /**
     * Retrieves message associated with supplied message key from resource bundle,
     * if it exists.  Returns pattern of form "!{messageKey}!" if message does
     * not exist for message key provided.
     * 
     * @param key The message key
     * @return String with message corresponding to supplied key
     */
    public static String getString( final String key )
    {
        try
        {
            // A null key makes ResourceBundle throw NullPointerException, which is not caught
            // here.
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException ignore )
        {
            // A missing key such as "title" comes back as "!title!".
            return ('!' + key + '!') ;
        }
    }
}
