package com.ericsson.neptune.usermgmt.ad.util;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Helpers for JNDI contexts.
 */
public class ContextUtil {
	private static Logger logger = Logger.getLogger(ContextUtil.class);

	/**
	 * Close the given context quietly.
	 * @param context the context to close
	 */
	public static void closeContextQuietly(final Context context) {
		// Null is ignored and close errors are only logged, so this is fit for finally blocks.
		if (context != null) {
			try {
				context.close();
			} catch (NamingException e) {
				logger.warn("cannot close LdapContext", e);
			}
		}
	}

}
