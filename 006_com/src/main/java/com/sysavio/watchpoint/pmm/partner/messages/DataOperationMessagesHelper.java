package com.sysavio.watchpoint.pmm.partner.messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** 
 * Provides methods for retrieving partner messages.
 */
public class DataOperationMessagesHelper {

	/** 
	 * The name of the resource bundle.
	 */
	private static final String BUNDLE_NAME = "com.sysavio.watchpoint.pmm.partner.messages.DataOperationMessages";

	/**
	 * Reference to the resource bundle.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * These are keys into the DataOperationMessages bundle. Each one must exist there, or
     * getMessage throws MissingResourceException.
     */
    public static final String PARTNER_ERROR_JOBS_ASSOCIATED ="Partner.exception.jobs.associated"; 
    public static final String PARTNER_ERROR_SCHEDULE_ASSOCIATED ="Partner.exception.schedule.associated";
    public static final String PARTNER_ERROR_TITLES_ASSOCIATED ="Partner.exception.titles.associated"; 
    public static final String PARTNER_ERROR_CONTENTCLASS_ASSOCIATED ="Partner.exception.contentclass.associated";
    public static final String PARTNER_ERROR_CONTENTCLASS_DISOSSCIATED ="Partner.exception.contentclass.dissociating";
    public static final String PARTNER_ERROR_HAS_CHILD_PARTNERS ="Partner.exception.has.child.partners"; 
    public static final String PARTNER_SUCCESS_DELETED ="Partner.deleted.successfully";
    public static final String PARTNER_ERROR_DELETED ="Partner.cannot.deleted";
    public static final String PARTNER_ERROR_UNKOWN_EXCEPTION ="Partner.unknown.exception";
	/**
	 * Private constructor to prevent instantiation.
	 */
	private DataOperationMessagesHelper() {
		// Prevent instantiation
	}

	/**
	 * Obtains the message that corresponds to the provided key.
	 * 
	 * @param key the key that corresponds to the message to be retrieved.
	 * @return the retrieved message.
	 */
	public static String getMessage(final String key) {
		// A call with only a key resolves to this overload, not the varargs one. The text comes
		// back unformatted, and quotes and braces stay as written.
		return RESOURCE_BUNDLE.getString(key);
	}
	
	/**
	 * Obtains the message that corresponds to the provided properties key and
	 * formats it using the provided arguments.
	 * 
	 * @param key the key that corresponds to the message to be retrieved.
	 * @param args the arguments to be used in the formatting.
	 * @return the formatted message.
	 */
	public static String getMessage(final String key, final Object... args) {
		// MessageFormat fills {0}, {1}, ... from args in order and treats a single quote as an
		// escape. Example: "Cannot delete {0}" with "P1" gives "Cannot delete P1".
		return MessageFormat.format(RESOURCE_BUNDLE.getString(key), args);
	}
}
