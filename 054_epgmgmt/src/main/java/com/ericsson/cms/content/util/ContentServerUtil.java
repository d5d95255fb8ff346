package com.ericsson.cms.content.util;

import java.io.File;
import java.util.Collection;

/**
 * File operations on the content server's storage (the content folders are mounted on this host).
 */
public final class ContentServerUtil
{
	private ContentServerUtil()
	{
	}

	public static boolean isDirectory(String path) throws ContentServerException
	{
		if (path == null) {
			throw new ContentServerException("No path given.");
		}
		return new File(path).isDirectory();
	}

	/** The size of the file in bytes, as text. */
	public static String fileSize(String path) throws ContentServerException
	{
		File file = new File(path);
		if (!file.isFile()) {
			throw new ContentServerException("The file " + path + " does not exist.");
		}
		return String.valueOf(file.length());
	}

	/**
	 * Deletes each file, then its parent folder when that is left empty.
	 */
	public static void deleteFileAndEmptyParentDir(Collection<String> paths) throws ContentServerException
	{
		StringBuilder failed = new StringBuilder();
		for (String path : paths) {
			File file = new File(path);
			if (file.exists() && !file.delete()) {
				failed.append(' ').append(path);
				continue;
			}
			File parent = file.getParentFile();
			String[] rest = parent == null ? null : parent.list();
			if (rest != null && rest.length == 0) {
				parent.delete();
			}
		}
		if (failed.length() > 0) {
			throw new ContentServerException("Could not delete:" + failed);
		}
	}
}
