/*
 * Persists its map entries in the shared cache table under the COMMON_PROPERTY type code, 3.
 */
package com.ericsson.cms.prepack.cache.dao;

import com.ericsson.cms.prepack.cache.constants.CacheType;

public class CommonPropertyMapStore extends HazelCastMapStore {
	private static final int CACHE_TYPE = CacheType.COMMON_PROPERTY.value();
	
	@Override
	protected int getCacheType() {
		return CACHE_TYPE;
	}
}
