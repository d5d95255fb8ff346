package com.sysavio.watchpoint.pmm.util;

import java.io.File;
import java.net.URI;

/**
 * A file location given as a path or a file: URL, with its parent folder.
 */
public class CommonPath
{
	private final File file;

	public CommonPath(String url)
	{
		String path = url;
		if (url.startsWith("file:")) {
			path = new File(URI.create(url)).getPath();
		}
		this.file = new File(path);
	}

	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}

	/** The path of the folder that holds the file, or null at the root. */
	public String getParentPath()
	{
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? null : parent.getPath();
	}

	/** The name of the folder that holds the file, or null at the root. */
	public String getParentName()
	{
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null || parent.getName().isEmpty() ? null : parent.getName();
	}
}
