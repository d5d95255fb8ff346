package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The files of a title's assets: a file's lookup key is its custom field LookupKey.
 */
public class TitleAssetManager implements ITitleAssetManager
{
	private static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	/** The fields a file gives the asset it belongs to. */
	private static final FieldName[] ASSET_FIELDS_FROM_FILE = {FieldName.DURATION, FieldName.BITRATE, FieldName.ASPECTRATIO};

	@Override
	public File createDerivedFile()
	{
		File file = new File();
		file.setFileType(FileType.DERIVED);
		return file;
	}

	@Override
	public File createOriginalFile()
	{
		File file = new File();
		file.setFileType(FileType.ORIGINAL);
		return file;
	}

	@Override
	public Set<String> getFileLookupKeys(Asset asset)
	{
		Set<String> keys = new LinkedHashSet<String>();
		for (File file : asset.getDirectDescendantFiles()) {
			String key = getFileLookupKey(file);
			if (key != null) {
				keys.add(key);
			}
		}
		return keys;
	}

	@Override
	public String getFileLookupKey(File file)
	{
		Field field = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
		return field == null || StringUtils.isEmpty(field.getValue()) ? null : field.getValue();
	}

	@Override
	public File getFileWithLookupKey(Asset asset, String lookupKey)
	{
		for (File file : asset.getDirectDescendantFiles()) {
			if (lookupKey != null && lookupKey.equals(getFileLookupKey(file))) {
				return file;
			}
		}
		return null;
	}

	@Override
	public Collection<File> getFilesWithoutLookupKey(Asset asset)
	{
		List<File> files = new ArrayList<File>();
		for (File file : asset.getDirectDescendantFiles()) {
			if (getFileLookupKey(file) == null) {
				files.add(file);
			}
		}
		return files;
	}

	/** Keeps only the asset's files whose lookup key is one of the keys. */
	@Override
	public void filterFiles(Asset asset, Set<String> lookupKeys)
	{
		for (File file : asset.getDirectDescendantFiles()) {
			if (!lookupKeys.contains(getFileLookupKey(file))) {
				asset.getRelations().removeIf(r -> r.getTargetAsset() == file);
			}
		}
	}

	/** Keeps only the asset's files with this lookup key (null: the files without one). */
	@Override
	public void filterFiles(Asset asset, String lookupKey)
	{
		filterFiles(asset, Collections.singleton(lookupKey));
	}

	/**
	 * Copies the duration, bit rate and aspect ratio of the file with the lookup key (null: the
	 * first file without one) into the asset.
	 */
	@Override
	public void updateWithFileMetadata(Asset asset, String sourceLookupKey) throws MetadataException
	{
		File file = sourceLookupKey != null ? getFileWithLookupKey(asset, sourceLookupKey) : null;
		if (file == null && sourceLookupKey == null) {
			Collection<File> files = getFilesWithoutLookupKey(asset);
			file = files.isEmpty() ? null : files.iterator().next();
		}
		if (file == null) {
			return;
		}
		for (FieldName name : ASSET_FIELDS_FROM_FILE) {
			Field field = file.getFirstField(name.toString());
			if (field != null && field.getValue() != null) {
				asset.updateFieldValue(name.toString(), field.getValue());
			}
		}
	}

	@Override
	public void setLookupKey(File file, String key)
	{
		file.updateFieldValue(FILE_LOOKUP_KEY_XPATH, key);
	}

	@Override
	public Asset getAsset(Long id)
	{
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class).getAsset(id);
	}
}
