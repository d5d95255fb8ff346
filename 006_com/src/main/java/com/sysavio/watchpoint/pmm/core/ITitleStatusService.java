package com.sysavio.watchpoint.pmm.core;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Records the progress of titles (their history items) and works out their status.
 */
public interface ITitleStatusService {

	/**
	 * Records a progress item for the title.
	 */
	void sendStatus(Title title, String statusName, String statusValue, boolean success, String sourceComponentName,
			String sourceEntityName, String sourceId);

	/**
	 * Records that content of the given asset type was received for the title.
	 */
	void sendAssetReceivedStatus(Title title, String assetType, Long scheduleId, String sourceComponentName,
			String sourceEntityName, String sourceId);

	/**
	 * Records that the metadata of the title was received.
	 */
	void sendMetadataReceivedStatus(Title title, Long scheduleId, String sourceComponentName, String sourceEntityName,
			String sourceId);

	/**
	 * Sets the status of a title that is saved (not as a draft), from what its content class
	 * requires.
	 */
	void updateTitleStatus(Title title, ContentClass contentClass);
}
