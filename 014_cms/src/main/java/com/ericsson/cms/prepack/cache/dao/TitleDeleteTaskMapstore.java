/*
 * Persists its map entries in the shared cache table under the TITLE_DELETE type code, 1.
 */
package com.ericsson.cms.prepack.cache.dao;

import com.ericsson.cms.prepack.cache.constants.CacheType;

public class TitleDeleteTaskMapstore extends HazelCastMapStore {
	private static final int CACHE_TYPE = CacheType.TITLE_DELETE.value();
	
	@Override
	protected int getCacheType() {
		return CACHE_TYPE;
	}
}
