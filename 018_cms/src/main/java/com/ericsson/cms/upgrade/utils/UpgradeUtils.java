package com.ericsson.cms.upgrade.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the upgrade tools.
 */
public class UpgradeUtils {

	/**
	 * Writes the value as the whole content of the file (nothing for null), so that the calling
	 * shell script can read it.
	 */
	public static void writeStringToFile(File file, String value) throws IOException {
		FileUtils.writeStringToFile(file, value == null ? "" : value, "UTF-8");
	}
}
