/*
 * Writes an offer id as the PublicId of those display assets on a master title whose Identifier/Id
 * equals the requested asset id, then saves the title. All three request parameters are validated
 * before anything is read. The title is loaded through getTitleForUpdate and written back through
 * saveTitle, both inherited from the base dispatcher.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.log4j.Logger;

public class SavePublicIdToMasterTitleMessageDispatcher extends AbstractMessageDispatcher {

	private static final Logger LOGGER = 
			Logger.getLogger(SavePublicIdToMasterTitleMessageDispatcher.class);
	private static final String PUBLIC_ID_XPATH = "/Fields/Identifier/PublicId";
	private static final String ASSET_ID_FIELD_XPATH = "/Fields/Identifier/Id"; 

	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {

		Util.validateRequired(request, new String[] { "assetId" });
		Util.validateRequired(request, new String[] { "offerId" });
		Util.validateRequired(request, new String[] { "titleId" });

		response = WorkflowMessageFactory.createAckMessage(request);
		String offerId = Util.getStringValueTrimmed(request, "offerId"); 
		String assetIdentifier = Util.getStringValueTrimmed(request, "assetId"); 
		String titleId = Util.getStringValueTrimmed(request, "titleId"); 
		
		// Long.valueOf throws NumberFormatException for a non-numeric titleId, before any asset is
		// touched.
		Title masterTitle = getTitleForUpdate(Long.valueOf(titleId));
		List<Asset> displayAssets = masterTitle.getAssets(AssetType.DISPLAY.name());
		LOGGER.debug("Display asset size of Master: " + displayAssets.size());
		String masterIdentifierId;
		
		// set the public id on the display assets whose identifier matches
		for (Asset asset : displayAssets) {
			Field field;
			// A display asset with no Id field reads as an empty string and is compared like any
			// other value.
			masterIdentifierId = (field = asset.getFirstField(ASSET_ID_FIELD_XPATH)) != null? field.getValue() : "";
			
			// Every matching display asset is updated, not just the first. If none match, the
			// title is still saved unchanged.
			if (masterIdentifierId.equals(assetIdentifier)) {
				asset.updateFieldValue(PUBLIC_ID_XPATH, offerId);
			}
		}
		
		saveTitle(masterTitle, request);
		
		return response;
	}
}
