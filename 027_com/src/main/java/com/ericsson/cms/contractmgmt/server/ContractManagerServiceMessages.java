package com.ericsson.cms.contractmgmt.server;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * All user visible messages. Used to implement internationalization.
 * 
 */

public class ContractManagerServiceMessages {
	private static final String BUNDLE_NAME = "com.ericsson.cms.contractmgmt.server.contractManagerServiceMessages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE;

	static {
		String bundleName = "com.ericsson.cms.contractmgmt.server.contractManagerServiceMessages";
		RESOURCE_BUNDLE = getBundle(bundleName);
	}

		private ContractManagerServiceMessages() {
		}

		/**
		 * Tries to lookup a message for the given key. If no message can be
		 * found, then the returned message is marked as missing by enclosing '!'
		 * in it.
		 * 
		 * @param key
		 *            the key to look up a message
		 * @return the message found or a message that indicates that no message
		 *         could be found
		 */
		public static String getString(String key) {
			try {
				return RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e) {
				return '!' + key + '!';
			}
		}

		private static final ResourceBundle getBundle(String baseName) {
			return ResourceBundle.getBundle(baseName);
		}
}
