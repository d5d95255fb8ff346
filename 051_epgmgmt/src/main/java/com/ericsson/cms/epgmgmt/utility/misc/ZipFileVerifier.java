/*
 * Reports whether a zip file can be opened and each of its entries read, turning any failure into
 * false.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipFileVerifier {

	private static Logger logger = LoggerFactory.getLogger(ZipFileVerifier.class);

	public boolean isZipFileValid(File zipFile) {
		boolean valid = true;
		ZipReader reader = null;
		try {
			reader = new ZipReader(zipFile);
			valid = reader.isZipFileValid();
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			valid = false;
		} finally {
			// The archive is closed whether the check passed or threw; a failed open leaves reader
			// null, so there is nothing to close.
			if (null != reader) {
				reader.closeZip();
			}
		}

		return valid;
	}
}
