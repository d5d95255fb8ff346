/*
 * Declares how code reaches an asset's files by a string lookup key: it makes original or derived
 * files, reads and sets a file's key, finds files with or without a key, narrows the files by key,
 * copies file metadata into the asset and loads an asset by id.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

import java.util.Collection;
import java.util.Set;

/**
 * The files of a title's assets and their lookup keys.
 */
public interface ITitleAssetManager
{
	File createDerivedFile();

	File createOriginalFile();

	Set<String> getFileLookupKeys(Asset asset);

	String getFileLookupKey(File file);

	File getFileWithLookupKey(Asset asset, String lookupKey);

	Collection<File> getFilesWithoutLookupKey(Asset asset);

	/**
	 * In TitleAssetManager, a file stays only if the set contains its key, so a file without a key
	 * stays only when the set contains null.
	 */
	void filterFiles(Asset asset, Set<String> lookupKeys);

	void filterFiles(Asset asset, String lookupKey);

	void updateWithFileMetadata(Asset asset, String sourceLookupKey) throws MetadataException;

	void setLookupKey(File file, String key);

	Asset getAsset(Long id);
}
