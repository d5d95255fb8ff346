/*
 * Turns status reports about a title into ProgressManager updates, and sets a title's status from
 * whether its file-requiring assets have files. The three public senders all funnel into send,
 * which drops null or unsaved titles. The two received-status senders take their name and value
 * from ProgressStatusHelper and always pass success as true. updateTitleStatus only changes the
 * Title object it is given; persisting that change is up to the caller.
 */
package com.sysavio.watchpoint.pmm.title;

import java.util.List;

import org.apache.log4j.Logger;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;

/**
 * Records title progress through the ProgressManager and works out the status of saved titles.
 */
public class TitleStatusService implements ITitleStatusService {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleStatusService.class));

	public void sendStatus(Title title, String statusName, String statusValue, boolean success,
			String sourceComponentName, String sourceEntityName, String sourceId) {
		// Passes a null schedule id, unlike the two received-status senders.
		send(title, null, statusName, statusValue, success, sourceComponentName, sourceEntityName, sourceId);
	}

	public void sendAssetReceivedStatus(Title title, String assetType, Long scheduleId, String sourceComponentName,
			String sourceEntityName, String sourceId) {
		send(title, scheduleId, ProgressStatusHelper.getAssetReceivedStatusName(assetType),
				ProgressStatusHelper.getAssetReceivedStatusValue(assetType), true, sourceComponentName,
				sourceEntityName, sourceId);
	}

	public void sendMetadataReceivedStatus(Title title, Long scheduleId, String sourceComponentName,
			String sourceEntityName, String sourceId) {
		send(title, scheduleId, ProgressStatusHelper.getMetadataReceivedStatusName(),
				ProgressStatusHelper.getMetadataReceivedValue(), true, sourceComponentName, sourceEntityName,
				sourceId);
	}

	private void send(Title title, Long scheduleId, String name, String value, boolean success,
			String sourceComponentName, String sourceEntityName, String sourceId) {
		// A null title, or one with a null id, is only logged with a warning; nothing reaches
		// ProgressManager.
		if (title == null || title.getId() == null) {
			logger.warn("No progress recorded for a title that is not saved: " + name);
			return;
		}
		ProgressManager.newInstance().updateStatus(title.getId(), scheduleId, name, value, success,
				sourceComponentName, sourceEntityName, sourceId);
	}

	/**
	 * A title whose content class needs files for some of its assets is COMMITTED until each such
	 * asset has a file; then it is READY, or stays APPROVED when it was approved.
	 */
	public void updateTitleStatus(Title title, ContentClass contentClass) {
		// Starts true, so a null content class or one without metadata counts as complete.
		boolean complete = true;
		if (contentClass != null && contentClass.getMetadata() != null) {
			for (ContentClassAsset required : contentClass.getMetadata().getAssetList()) {
				// Example: the content class lists paths A and B, and both require files. If B has
				// no assets, or any asset at B lacks direct files, complete becomes false and the
				// loop stops at B.
				if (required.isRequiresFile() && !hasFiles(title.getAssets(required.getPath()))) {
					complete = false;
					break;
				}
			}
		}
		if (!complete) {
			// COMMITTED is set even on an APPROVED title when a required file is missing.
			title.setStatus(TitleStatus.COMMITTED);
		} else if (title.getStatus() != TitleStatus.APPROVED) {
			// Any status other than APPROVED, COMMITTED included, moves to READY once every
			// required asset has files.
			title.setStatus(TitleStatus.READY);
		}
	}

	private static boolean hasFiles(List<Asset> assets) {
		// No asset at the path counts as missing files, not as complete.
		if (assets.isEmpty()) {
			return false;
		}
		for (Asset asset : assets) {
			// Only direct descendant files are counted, and every asset at the path needs at least
			// one.
			if (asset.getDirectDescendantFiles().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
