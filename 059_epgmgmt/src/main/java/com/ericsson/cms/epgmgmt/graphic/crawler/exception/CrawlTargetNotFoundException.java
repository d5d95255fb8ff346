package com.ericsson.cms.epgmgmt.graphic.crawler.exception;

import java.io.IOException;

/**
 * IOException for no target found
 * 
 */
public class CrawlTargetNotFoundException extends IOException {
	/**
	 * CrawlTargetNotFoundException.
	 * 
	 * @param msg
	 *            String
	 */
	public CrawlTargetNotFoundException(String msg) {
		// Checked, and a subtype of IOException, so handlers for IOException also catch it.
		super(msg);
	}

}
