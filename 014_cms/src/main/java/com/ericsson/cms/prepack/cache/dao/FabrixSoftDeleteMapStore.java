/*
 * Persists its map entries in the shared cache table under the FABRIX_DELETE_TASK type code, 5.
 */
package com.ericsson.cms.prepack.cache.dao;

import com.ericsson.cms.prepack.cache.constants.CacheType;

public class FabrixSoftDeleteMapStore extends HazelCastMapStore {
	private static final int TASK_TYPE = CacheType.FABRIX_DELETE_TASK.value();
	
	@Override
	protected int getCacheType() {
		return TASK_TYPE;
	}	
}
