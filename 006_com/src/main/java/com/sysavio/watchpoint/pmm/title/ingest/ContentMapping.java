package com.sysavio.watchpoint.pmm.title.ingest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The title assets a metadata or content file maps to: none, exactly one, or several.
 */
public class ContentMapping {

	/**
	 * How many title assets the file maps to.
	 */
	public enum MappingType {
		NO_MATCH, UNIQUE_MATCH, DUPLICATE_MATCH
	}

	private final String path;
	private final Collection<TitleAsset> titleAssets;

	public ContentMapping(String path, Collection<TitleAsset> titleAssets) {
		this.path = path;
		this.titleAssets = (titleAssets != null) ? titleAssets : new ArrayList<TitleAsset>();
	}

	public String getPath() {
		return path;
	}

	public Collection<TitleAsset> getTitleAssets() {
		return titleAssets;
	}

	public MappingType getMappingType() {
		if (titleAssets.isEmpty()) {
			return MappingType.NO_MATCH;
		}
		return (titleAssets.size() == 1) ? MappingType.UNIQUE_MATCH : MappingType.DUPLICATE_MATCH;
	}

	public boolean hasNoMatch() {
		return getMappingType() == MappingType.NO_MATCH;
	}

	public boolean hasUniqueMatch() {
		return getMappingType() == MappingType.UNIQUE_MATCH;
	}

	public boolean hasDuplicateMatches() {
		return getMappingType() == MappingType.DUPLICATE_MATCH;
	}
}
