package com.ericsson.cms.epgmgmt.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ResourceBundle} wrapper which will return resource key to the caller when resource bundle was not found/key is not present.
 */
class Messages {
    private static Logger logger = LoggerFactory.getLogger(Messages.class);
    private static final String BUNDLE_NAME = "com.ericsson.cms.epgmgmt.authorization.messages";//$NON-NLS-1$

    /**
     * The bundle is looked up once, when the class is first used.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            logger.debug("Error found!", e);
            // A missing key comes back wrapped in bangs, e.g. "title" gives "!title!", so the gap
            // stays visible to callers.
            return '!' + key + '!';
        }
    }
}
