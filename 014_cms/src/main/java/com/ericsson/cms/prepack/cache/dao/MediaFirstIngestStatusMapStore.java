/*
 * Persists its map entries in the shared cache table under the MEDIAFIRST_INGEST type code, 4.
 */
package com.ericsson.cms.prepack.cache.dao;

import com.ericsson.cms.prepack.cache.constants.CacheType;

public class MediaFirstIngestStatusMapStore extends HazelCastMapStore {
	private static final int CACHE_TYPE = CacheType.MEDIAFIRST_INGEST.value();
	
	@Override
	protected int getCacheType() {
		return CACHE_TYPE;
	}
}
