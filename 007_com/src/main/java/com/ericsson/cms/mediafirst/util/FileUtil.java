/*
 * Reads a whole metadata file into a string and turns any IOException into the unchecked
 * MediaFirstRunTimeException, whose message carries the path.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstRunTimeException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileUtil {

	public static String readMetadata(String metadataPath) {
		try {
			// This commons-io overload decodes with the platform default charset.
			String metadata = FileUtils.readFileToString(new File(metadataPath));
			return metadata;
		} catch (IOException e) {
			throw new MediaFirstRunTimeException(
					"Error to read the metadatafile from path: "+metadataPath , e);
		}
	}

}
