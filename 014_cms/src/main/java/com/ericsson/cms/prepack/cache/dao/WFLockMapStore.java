/*
 * Persists its map entries in the shared cache table under the WORKFLOW_LOCK type code, 2.
 */
package com.ericsson.cms.prepack.cache.dao;

import com.ericsson.cms.prepack.cache.constants.CacheType;

public class WFLockMapStore extends HazelCastMapStore {
	private static final int CACHE_TYPE = CacheType.WORKFLOW_LOCK.value();
	
	@Override
	protected int getCacheType() {
		return CACHE_TYPE;
	}
	
}
