package com.sysavio.watchpoint.watchfolder.core;

import java.io.File;

/**
 * A file of a watched folder as last seen: path, size and modification time.
 */
public class FileInfo
{
	private final String absolutePath;
	private final long length;
	private final long lastModified;

	public FileInfo( File file )
	{
		this.absolutePath = file.getAbsolutePath();
		this.length = file.length();
		this.lastModified = file.lastModified();
	}

	public String getAbsolutePath()
	{
		return absolutePath;
	}

	public long getLength()
	{
		return length;
	}

	public long getLastModified()
	{
		return lastModified;
	}

	/** @return whether the file changed between the two sightings */
	boolean differsFrom( FileInfo other )
	{
		return other.length != length || other.lastModified != lastModified;
	}

	@Override
	public String toString()
	{
		return absolutePath;
	}
}
