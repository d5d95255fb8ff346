package com.ericsson.cms.epgmgmt.image.utility;

/**
 * Callback deciding per line whether it appears in the filtered stream.
 */
public interface LineHandler {
	//return null, if need discard this line from result list
	//return line, if need put this line into result list
	String process(String line, String[] values);
}
