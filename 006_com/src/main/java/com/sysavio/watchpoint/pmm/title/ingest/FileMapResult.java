package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

/**
 * Where one ingested file went: the asset it was attached to and the file asset made for it, or
 * neither when no asset matched.
 */
public class FileMapResult {

	private final String path;
	private final Asset parentAsset;
	private final File file;
	private final boolean metadata;

	public FileMapResult(String path, Asset parentAsset, File file, boolean metadata) {
		this.path = path;
		this.parentAsset = parentAsset;
		this.file = file;
		this.metadata = metadata;
	}

	public String getPath() {
		return path;
	}

	public Asset getParentAsset() {
		return parentAsset;
	}

	public File getFile() {
		return file;
	}

	/**
	 * @return whether the file is the metadata document of the package
	 */
	public boolean isMetadata() {
		return metadata;
	}

	/**
	 * @return whether an asset was found for the file
	 */
	public boolean isMapped() {
		return parentAsset != null;
	}
}
