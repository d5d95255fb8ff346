/*
 * Compares the stored Version counter of the title and of each original asset with the snapshot
 * that SaveCurrentProcessVersion saved in the CurrentProcessVersion property. It then reports
 * which counters have moved ahead. The reply is an ack that carries the changed asset ids as CSV,
 * whether no snapshot exists yet, and whether the title counter changed.
 */
package com.ericsson.cms.devices.content.versioncontrol;

import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAssetIdsWithVersionChanged extends AssetVersionMessageDispatcherBase {
	private static final String ASSET_ID_LIST = "assetIdList";
	private static final String FIRST_TIME_PROCESS = "firstTimeProcess";
	private static final String TITLE_CHANGED = "titleChanged";

	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
			throws Exception {
		Util.validateRequired(message, TITLE_ID);
		long titleId = Util.getLongValue(message, TITLE_ID);
		Title title = getTitle(titleId);

		List<Long> assetIds = new ArrayList<Long>();

		String currentProcessVersion 
				= EjbServicesProvider.getTitleManager().getProperty(title.getId(), CURRENT_PROCESS_VERSION);
		Map<String, Long> currentVersionMap = getCurrentProcessVersionMap(currentProcessVersion);

		for (Long assetId : getAllProcessAssetIds(title)) {
			String assetIndicator = getAssetIndicator(title, String.valueOf(assetId));
			Long latestVersion = Long.valueOf(getAssetVersion(title, assetIndicator, DEFAULT_VERSION_TYPE));
			Long currentAssetVersion = currentVersionMap.get(assetIndicator);

			// An asset missing from the snapshot also counts as changed. For example, with the
			// snapshot "TITLE:2;A1:1" and A1 now at 3, A1's id is added, while equal or lower
			// counters are skipped.
			if (currentAssetVersion == null || latestVersion > currentAssetVersion) {
				assetIds.add(assetId);
			}
		}

		long titleVersion = Long.parseLong(getAssetVersion(title, getAssetIndicator(title, ""), DEFAULT_VERSION_TYPE));
		boolean titleChanged = (currentVersionMap.get(getAssetIndicator(title, "")) == null) 
				|| (titleVersion > currentVersionMap.get(getAssetIndicator(title, "")));

		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(ASSET_ID_LIST, getCSVString(assetIds));
		// Once a snapshot is saved it always holds a TITLE entry, so an empty map means no
		// snapshot has been saved yet.
		response.putValue(FIRST_TIME_PROCESS, currentVersionMap.size() == 0);
		response.putValue(TITLE_CHANGED, titleChanged);
		return response;
	}

	private Map<String, Long> getCurrentProcessVersionMap(String versionString) {
		Map<String, Long> map = new HashMap<String, Long>();
		if (versionString == null || versionString.isEmpty()) {
			return map;
		}
		// Each ";" entry must read "indicator:number"; an entry without a colon throws
		// ArrayIndexOutOfBoundsException, and a non-numeric number throws NumberFormatException.
		for (String assetVersion : versionString.split(";")) {
			String[] assetNameAndVersion = assetVersion.split(":");
			map.put(assetNameAndVersion[0].trim(), Long.valueOf(assetNameAndVersion[1].trim()));
		}
		return map;
	}

}
