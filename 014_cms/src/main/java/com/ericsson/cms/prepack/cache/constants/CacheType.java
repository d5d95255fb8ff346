/*
 * Fixed integer codes that the map stores write to the type column to keep their rows apart.
 */
package com.ericsson.cms.prepack.cache.constants;

public enum CacheType {
	TITLE_DELETE(1),
	WORKFLOW_LOCK(2),
	COMMON_PROPERTY(3),
	MEDIAFIRST_INGEST(4),
	FABRIX_DELETE_TASK(5);
	
	
	private int type;
	
	private CacheType (int type) {
		this.type = type;
	}
	
	public int value () {
		return this.type;
	}
}
