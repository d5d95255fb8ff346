/*
 * Maps the asset identifiers recorded as distributed for a title back to the assets' numeric ids.
 * performOperation loads the title and all its assets, and getDistributedAssetIds parses the
 * title's DISTRIBUTED_ASSETS property. Each asset whose /Fields/Identifier/Id value matches one of
 * those identifiers, ignoring case, has its numeric id added to the assetIds list of the ack.
 */
package com.ericsson.cms.devices.content.commondistribution;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetDistributedAssetsMessageDispatcher extends ContentMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetDistributedAssetsMessageDispatcher.class));

	private static final String TITLE_ID = "titleId";
	private static final String ASSET_IDS = "assetIds";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		Util.validateRequired(message, TITLE_ID);
		long titleId = Util.getLongValue(message, TITLE_ID);

		Title title = getTitle(titleId);
		List<String> assetIds = new ArrayList<String>();

		Collection<Asset> fullAssets = title.getAllAssets(false);

		Set<String> distributedAssetIds = getDistributedAssetIds(titleId);
		
		logger.info("distributed assets for title " + titleId + ": " + distributedAssetIds);

		// Compares every distributed id with every asset, so the output order follows HashSet
		// iteration rather than the title's asset order. Two set entries that differ only in case
		// both match the same asset and add its id twice.
		for (String assetId : distributedAssetIds) {
			for (Asset asset : fullAssets) {
				String longAssetId = asset.getFirstField("/Fields/Identifier/Id").getValue();
				if (assetId.equalsIgnoreCase(longAssetId)) {
					assetIds.add(String.valueOf(asset.getId()));
				}
			}
		}

		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(ASSET_IDS, assetIds);

		return response;
	}

	/**
	 * Reads entries separated by semicolons and keeps the part before each entry's first colon.
	 * For example, "A1:abc;B2:def" gives {A1, B2}. A null or empty property gives an empty set,
	 * and the set removes exact duplicates.
	 */
	private Set<String> getDistributedAssetIds(long titleId) {

		Set<String> distributedAssets = new HashSet<String>();

		String distributed_assets = EjbServicesProvider.getTitleManager().getProperty(titleId, "DISTRIBUTED_ASSETS");
		
		if (distributed_assets == null || distributed_assets.isEmpty()) {
			logger.debug("No assets distributed for title " + titleId);
			return distributedAssets;
		}

		String[] assetIdChecksumProperty = distributed_assets.split(";");
		if (assetIdChecksumProperty == null) {
			return distributedAssets;
		}
		for (String assetIdChksumPair : assetIdChecksumProperty) {
			// An entry with no colon is kept whole. An empty entry between two semicolons adds an
			// empty string.
			String[] property = assetIdChksumPair.split(":");
			if (property == null || property.length == 0) {
				continue;
			}
			distributedAssets.add(property[0]);
		}
		
		return distributedAssets;
	}
}
