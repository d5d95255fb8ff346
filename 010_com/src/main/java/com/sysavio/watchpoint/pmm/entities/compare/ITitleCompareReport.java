package com.sysavio.watchpoint.pmm.entities.compare;

import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;

/**
 * The result of comparing two titles (or two versions of one title).
 */
public interface ITitleCompareReport
{
	/** Whether the two titles differ in any asset or field. */
	boolean isDifferent();

	/** The comparison of the two titles' metadata (root assets). */
	IAssetCompareReport getAssetCompareReport();
}
