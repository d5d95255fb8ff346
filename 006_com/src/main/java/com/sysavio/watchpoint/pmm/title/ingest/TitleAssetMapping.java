package com.sysavio.watchpoint.pmm.title.ingest;

import java.util.Collection;

/**
 * An asset of a title with the paths of the content files expected for it.
 */
public class TitleAssetMapping {

	private final TitleAsset titleAsset;
	private final Collection<String> filePaths;

	public TitleAssetMapping(TitleAsset titleAsset, Collection<String> filePaths) {
		this.titleAsset = titleAsset;
		this.filePaths = filePaths;
	}

	public TitleAsset getTitleAsset() {
		return titleAsset;
	}

	public Collection<String> getFilePaths() {
		return filePaths;
	}
}
