package com.sysavio.watchpoint.pmm.title.resource;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Removes the files of title resources.
 */
public class FileManager
{
	private static final Logger logger = Logger.getLogger(FileManager.class);

	/** Deletes the file (or empty folder); a file that is not there is left alone. */
	public void deleteFile(File file)
	{
		if (file.exists() && !file.delete()) {
			logger.warn("Could not delete " + file.getAbsolutePath());
		}
	}
}
