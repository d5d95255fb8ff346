/*
 * Receives an in-memory database DataSource and reports whether the stage table is loaded.
 */
package com.ericsson.epgmgr.plugin;

import javax.sql.DataSource;

/**
 * 
 *共享内存接口
 *
 */
public interface ShareMemoryDBFeature {
	void setMemoryDBDataSource(DataSource memoryDataSource);
	boolean isStageTableLoaded();
}
