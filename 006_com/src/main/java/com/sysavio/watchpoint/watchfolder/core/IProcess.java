package com.sysavio.watchpoint.watchfolder.core;

/**
 * Told of the files that appear in, change in or disappear from a watched folder.
 */
public interface IProcess
{
	void fileCreated( FileInfo fileInfo );

	void fileUpdated( FileInfo fileInfo );

	void fileDeleted( FileInfo fileInfo );
}
