package com.sysavio.watchpoint.pmm.core;

import com.sysavio.workflow.core.service.Service;

/**
 * The title services the workflow message handlers call: a metadata document arrived for an
 * asset, and a title is to be normalized (nationalized) and saved.
 */
public interface IPMMService extends Service
{
	/**
	 * Maps a metadata document to the title that holds the asset and, when update is set,
	 * updates that title from it.
	 */
	MetadataMapInfo metadataArrived(String metadataPath, Long assetId, boolean update, String sourceComponentName,
			String sourceEntityName, String sourceId);

	/**
	 * Runs the normalization rules of the event on the title and saves it; failures are reported
	 * in the result, not thrown.
	 */
	NationalizeTitleInfo nationalizeAndSave(Long titleId, String event, String sourceComponentName,
			String sourceEntityName, String sourceId);
}
