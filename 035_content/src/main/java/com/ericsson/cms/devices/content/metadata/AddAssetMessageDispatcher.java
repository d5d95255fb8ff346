package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Dispatcher that adds a new child asset under a title's root or under a given parent asset, saves
 * the title and acknowledges with the id of the new asset.
 */
public class AddAssetMessageDispatcher extends ContentMessageDispatcher {
    private static final String TITLE_ID = "titleId";

    private static final String ASSET_TYPE = "assetType";

    private static final String PARENT_ASSET_ID = "parentAssetId";

    private static final String ASSET_ID = "assetId";

    /**
     * Constructs a new dispatcher instance.
     * 
     * @param configuration Configuration for this dispatcher instance.
     * @param destination The destination to be associated with this dispatcher instance.
     * 
     */
    public AddAssetMessageDispatcher(IDispatcherConfiguration configuration,
            IDestination destination) {
        super(configuration,
                destination);
    }

    /**
     * Generate a response to the request message.
     * 
     * @param request Actionable message that caused the dispatch of this message.
     * @return Response to the message
     */
    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        Long titleId = null;
        Long parentAssetId = null;
        String assetType = null;

        // validate request parameters
        try {
            // Any failure from the required-field check is replaced by one generic message, so the
            // caller is not told which of titleId or assetType was missing.
            Util.validateRequired(request,
                    new String[]{ TITLE_ID,ASSET_TYPE });
        } catch (Exception e1) {
            throw new RuntimeException("One or more required parameters are missing.");
        }

        // Only NumberFormatException is translated here; the RuntimeExceptions thrown inside this
        // block pass through with their own messages.
        try {
            titleId = Util.getLongValue(request,
                    TITLE_ID);
            if (titleId == null) {
                throw new RuntimeException("Title Id are required. Only numeric values are allowed.");
            }

            assetType = Util.getStringValueTrimmed(request,
                    ASSET_TYPE);

            // If adding asset with type "FILE", the API must throw an error.
            String prohibitedAssetType = Item.ItemType.FILE.name();
            // The check is exact and case-sensitive against the full value, so "file" or a path
            // ending in "/FILE" gets past it and is refused later by createAsset, which has no
            // FILE rule.
            if (prohibitedAssetType.equals(assetType)) {
                throw new RuntimeException(prohibitedAssetType + " asset type is not supported.");
            }

            // Parent asset is optional. If this is specified then it needs to be a numeric value.
            // Otherwise, the parent will be the root asset.
            String strParentAssetId = Util.getStringValueTrimmed(request,
                    PARENT_ASSET_ID);
            // An empty or blank parentAssetId counts as absent, so the asset goes under the
            // title's root asset.
            if (strParentAssetId != null && strParentAssetId.length() > 0) {
                parentAssetId = Util.getLongValue(request,
                        PARENT_ASSET_ID);
            }

        } catch (NumberFormatException nfe) {
            throw new RuntimeException(
                                       "Invald input. Only numeric values are allowed for Title Id, Asset Id."
                                               + " Asset Id is optional and can be null, but if present must be numeric.");
        }

        // Get the title for updating
        Title title = getTitleForUpdate(titleId);

        // Get the parent asset from the title
        Asset parentAsset;
        // A parent id that names no asset in this title is an error; it never silently falls back
        // to the root.
        if (parentAssetId != null) {
            parentAsset = AssetUtils.getAsset(title,
                    parentAssetId);
            if (parentAsset == null) {
                throw new RuntimeException("No asset found with Asset ID = " + parentAssetId);
            }
        } else {
            parentAsset = title.getAsset();
        }

        // Extract the asset type from the string passed in (e.g. /com/tbtv/titleasset/MOVIE)
        String[] parts = assetType.split("/");
        assetType = parts[parts.length - 1];

        // If adding an asset of type "TITLE" then no asset of type "TITLE" should already exist under the parent
        if (assetType.equalsIgnoreCase(Item.ItemType.TITLE.name())) {
              List<Asset> titleAssets = parentAsset.getAllAssetsOfType(Item.ItemType.TITLE.name());
              if (!titleAssets.isEmpty()) {
                  throw new RuntimeException(" You cannot have more than one asset of type " + assetType);
              }
        }
        
        // Create the new asset object of the given type
        Asset newAsset = AssetUtils.createAsset(parentAsset,
                assetType);
        // A null here means the type is unknown or not allowed under this parent's type; see
        // AssetUtils.createAsset.
        if (newAsset == null) {
            throw new RuntimeException(parentAsset.getAssetType() + " cannot have a child asset of type " + assetType);
        }

        // Add the new asset to the parent
        parentAsset.addChild(newAsset);
        // Paths are recomputed from the root after the child is attached, so the new asset has its
        // path before content class metadata is applied and the title is saved.
        Asset.setPaths(title.getAsset(),
                null);

        // Apply content class metadata to the title in preparation for saving
        try {
            // This runs after the asset is added, so the content class metadata also covers the
            // new asset.
            this.getContentClassService().applyContentClassMetadataForIngest(title);
        } catch (ContentClassPersistenceException e) {
            throw new RuntimeException("Error applying content class, error: " + e.getLocalizedMessage());
        }

        // Save the title
        ISavedTitle iSavedTitle = null;
        try {
            iSavedTitle = this.getTitleManager().save(title,
                    getActionSource(request));
        } catch (TitleValidationException tve) {
            String msg = "Failed to save title after adding asset, error: " + tve.getLocalizedMessage();
            throw new RuntimeException(msg);
        }
        title = iSavedTitle.getTitle();
        // The new asset's id is taken to be the largest id in the saved title, since the new asset
        // has no id until the save. This holds only while ids are assigned in increasing order.
        Long assetId = AssetUtils.getMaxAssetId(title);

        // Create a message response and add the asset id properties
        IMessageUID messageUID = request.getMessageUID();
        IMessageKey messageKey = request.getKey();
        WorkflowMessage response = new WorkflowMessage(messageUID,
                messageKey,
                WorkflowMessage.MessageType.ack);
        response.putValue(ASSET_ID,
                assetId);
        return response;
    }
}
