/*
 * Constants that Creator and StatusFinder share for the UID, source and destination.
 */
package com.ericsson.cms.test.wo;

class Properties {
	public static final String UID = "120106";
	public static final String SOURCE_URL = "127.0.0.1";
	public static final String DESTINATION_URL = "http://localhost:8080/workflow/services/AdaptorService";
}
