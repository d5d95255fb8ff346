/*
 * Adds one child asset of a requested type to a title and saves the title. performOperation
 * validates the request and loads the title for update. It resolves the parent, which is the asset
 * named by parentAssetId or else the title's root asset, and creates and attaches the child. It
 * then refreshes the tree paths, applies content class metadata and saves. The ack reports the
 * largest asset id in the saved title under assetId. Each failure along the way surfaces as a
 * RuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * This message handler adds an asset to a title. Required parameters: titleId,
 * assetType. An optional parameters can also contain parentAsset id to add a
 * child asset to a parent asset.
 *
 */
public class AddAssetMessageDispatcher extends AbstractMessageHandler {
	
	private static final String ASSET_TYPE = "assetType";
	private static final String PARENT_ASSET_ID = "parentAssetId";
	private static final String ASSET_ID = "assetId";
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception{
		
		validateInputParameters(request);
		
		Title title = HandlerUtil.getTitleForUpdate(getTitleId(request));
		// The parent is resolved first because AssetUtils.createAsset decides from it whether the
		// requested child type is allowed.
		Asset parentAsset = getParentAsset(request, title);

		String assetType = getAssetType(request);
		Asset asset = addAsset(parentAsset, assetType);
		// The child is attached before setPaths, the content class step and the save, since all of
		// these work from the title's asset tree.
		parentAsset.addChild(asset);
		
		// Set the node cache path for the new asset.
		Asset.setPaths(title.getAsset(), null);
		
		//Aplication Content Class Metadata
		try {
			HandlerUtil.getContentClassService().applyContentClassMetadataForIngest(title);
		} catch (ContentClassPersistenceException e) {
			throw new RuntimeException("Error applying content class, error: " + e.getLocalizedMessage());
		}
		
		ISavedTitle savedTitle = null;
		try {
			// A TitleValidationException from the save is rethrown as a RuntimeException with only
			// its message, so no asset is added.
			savedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
		} catch(TitleValidationException e) {
			String message = "Failed to save title after adding asset, error: " + e.getLocalizedMessage();
			throw new RuntimeException(message);
		}
		
		// get updated title and find out the maximum asset id
		title = savedTitle.getTitle();
		// The id reported for the new asset is the largest asset id in the saved title, not one
		// read from the added object.
		Long maxAssetId = AssetUtils.getMaxAssetId(title);
		
		IMessageUID messageUID = request.getMessageUID();
		IMessageKey key = request.getKey();
		// The ack reuses the request's UID and key so the workflow can match it to its request.
		WorkflowMessage msg = new WorkflowMessage(messageUID, key, WorkflowMessage.MessageType.ack);
		msg.putValue(ASSET_ID, maxAssetId);
		
		response = msg;
		return response;
	}
	
	private void validateInputParameters(WorkflowMessage request) {

		// Presence of titleId and assetType is checked before any value is parsed.
		Util.validateRequired(request, "titleId", ASSET_TYPE);
		try {
			Long titleId = null, parentAssetId = null;
			String assetType = null;

			titleId = Util.getLongValue(request, "titleId");
			if (titleId == null) {
				throw new RuntimeException("Title Id are required. Only numeric values are allowed.");
			}

			assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);
			// A FILE asset type is rejected here, before the title is loaded.
			String fileType = Item.ItemType.FILE.name();
			if (fileType.equals(assetType)) {
				throw new RuntimeException(fileType + " asset type is not supported.");
			}
			
			String assetIdStr = Util.getStringValueTrimmed(request, PARENT_ASSET_ID);
			if (assetIdStr != null && assetIdStr.length() > 0) {
				// Parsing here makes a non-numeric parentAssetId fail with the message in the
				// catch below. A blank or absent value skips the check.
				parentAssetId = Util.getLongValue(request, PARENT_ASSET_ID);
			}

		} catch (NumberFormatException ex) {
			// Any NumberFormatException from the parsing above is turned into a single input error
			// covering both ids.
			throw new RuntimeException("Invald input. Only numeric values are" +
					" allowed for Title Id, Asset Id. Asset Id is optional and can" +
					" be null, but if present must be numeric.");
		}
	}

	private long getTitleId(WorkflowMessage request){
		return Util.getLongValue(request, "titleId");
	}
	
	private String getAssetType(WorkflowMessage request){
		return Util.getStringValueTrimmed(request, ASSET_TYPE);
	}
	
	private Long getParentAssetId(WorkflowMessage request){
		
		Long assetId = null;
		String assetIdStr = Util.getStringValueTrimmed(request, PARENT_ASSET_ID);
		// An absent or empty parentAssetId gives null, which getParentAsset treats as a request to
		// use the title's root asset.
		if (assetIdStr != null && assetIdStr.length() > 0) {
			assetId = Util.getLongValue(request, PARENT_ASSET_ID);
		}
		return assetId;
	}
	
	private Asset getParentAsset(WorkflowMessage request, Title title){

		Asset parentAsset = null;
		Long parentAssetId = getParentAssetId(request);
		if (parentAssetId != null) {
			parentAsset = AssetUtils.getAsset(title, parentAssetId);
			if (parentAsset == null) {
				// A parentAssetId that is not found in this title is an error.
				throw new RuntimeException("No asset found with Asset ID = " + parentAssetId);
			}
		} else {
			parentAsset = title.getAsset();
		}
		return parentAsset;
	}
	
	private Asset addAsset(Asset parentAsset, String assetType){
		
		Asset addedAsset = null;
		
		// get the last part of assetType after the last /
		String[] parts = assetType.split("/");
		// Only the last path step is kept. For example, "Fields/Segment" becomes "Segment", and a
		// value without a slash stays as it is.
		assetType = parts[parts.length - 1];
		
		//You cannot have more than one asset of type title
		if (assetType.equalsIgnoreCase(Item.ItemType.TITLE.name())){
			// The TITLE match ignores case, and any existing TITLE asset under the parent blocks
			// the add.
			List<?> assets = parentAsset.getAllAssetsOfType(Item.ItemType.TITLE.name());
			if (!assets.isEmpty()){
				throw new RuntimeException(" You cannot have more than one asset of type "+assetType);	
			}
		}
		
		Asset newAsset = AssetUtils.createAsset(parentAsset, assetType);
		if (newAsset == null) {
			// A null result means the parent's type does not accept a child of this type.
			throw new RuntimeException( parentAsset.getAssetType() + " cannot have a child asset of type " + assetType);
		}
		addedAsset = newAsset;
		
		return addedAsset;
	}
}
