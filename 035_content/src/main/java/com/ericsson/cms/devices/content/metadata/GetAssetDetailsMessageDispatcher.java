package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This Content Devices dispatcher takes as input an Asset ID and title ID. It finds the requested asset, given the title and asset ID, and obtains the metadata for the configured response parameters from this asset and returns them.
 * </p>
 * 
 * <p>
 * If no value exists for a requested parameter, then it is returned with an empty value.
 * </p>
 * 
 * <p>
 * If the asset is a 'File' asset, then I throw a runtime exception. See AbstractAssetMessageDispatcher for how the asset is located.
 */
public class GetAssetDetailsMessageDispatcher extends AbstractAssetMessageDispatcher {

    /**
     * For each parameter name P in MetadataResponseParameters, the property "P.FieldName" holds
     * the field to read.
     */
    private static final String METADATA_RESPONSE_FIELD_NAME_SUFFIX = ".FieldName";

    private static final String METADATA_RESPONSE_PARAMETERS = "MetadataResponseParameters";

    private static final String ASSET_TYPE = "assetType";

    private static final String PARENT_ASSET_TYPE = "parentAssetType";

    private static final String PARENT_ASSET_ID = "parentAssetId";

    /**
     * Constructs a new dispatcher instance.
     * 
     * @param configuration Configuration for this dispatcher instance.
     * @param destination The destination to be associated with this dispatcher instance.
     */
    public GetAssetDetailsMessageDispatcher(IDispatcherConfiguration configuration,
            IDestination destination) {
        super(configuration,
                destination);
    }

    /**
     * Adds a refusal of File assets to the lookup in the superclass; performAssetOperation is only
     * reached for assets that are not Files.
     */
    @Override
    protected Asset getAsset(WorkflowMessage request,
            Title title) {
        Asset asset = super.getAsset(request,
                title);

        // If the asset is a type of file then I throw a runtime exception -
        // this cannot be done.
        if (asset instanceof File) {
            throw new RuntimeException("The asset[" + asset.getId() + "] in title[" + title.getId() + "] is a 'File' asset, cannot get asset details.");
        }
        return asset;
    }

    /**
     * Returns the details of the asset found in the title.
     * 
     * @param request Request message.
     * @param title Title containing the asset.
     * @param asset Asset to obtain the specified fields for (in XPATH terms, this is the context node).
     * @return Response to the message containing the asset fields.
     */
    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage request,
            Title title,
            Asset asset) {
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(ASSET_TYPE,
                asset.getType());

        // Add parent asset id and asset type to the response
        Asset root = title.getAsset();
        // The root has no parent, so its parent id and parent type are returned as empty strings
        // instead of being left out.
        Asset parent = asset.equals(root) ? null : root.getAssetsParent(asset);
        String parentAssetId = parent != null ? Long.toString(parent.getId()) : "";
        String parentAssetType = parent != null ? parent.getAssetType() : "";
        response.putValue(PARENT_ASSET_ID,
                parentAssetId);
        response.putValue(PARENT_ASSET_TYPE,
                parentAssetType);

        List<String> parameters = getResponseParameters();
        // Each configured parameter is echoed under its own name. A parameter with no field
        // configured fails the whole request, even if earlier values were already added.
        for (String name : parameters) {
            // get the field name
            String fieldName = getParameterXPath(name);
            String fieldXPath = getFieldXPath(fieldName);
            String value = AssetUtils.getFieldValue(asset,
                    fieldXPath);
            response.putValue(name,
                    value);
        }
        return response;
    }

    /**
     * Get all of the response parameters configured for this dispatcher.
     * 
     * @return Response parameter names to be returned.
     */
    private List<String> getResponseParameters() {
        // With no configuration or property the list is empty and only the asset type and parent
        // values are returned. Blank entries such as "a,,b" are dropped.
        List<String> list = new ArrayList<String>();

        if (getConfiguration() != null) {
            String value = getPropertyValue(METADATA_RESPONSE_PARAMETERS);
            if (value != null) {
                String[] names = value.split(",");
                if (names != null) {
                    for (String name : names) {
                        if (name != null && !name.trim().isEmpty()) {
                            list.add(name.trim());
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Gets the field xpath for the parameter.
     * 
     * @param parameter
     * @return field xpath for the parameter.
     */
    private String getParameterXPath(String parameter) {
        String property = parameter + METADATA_RESPONSE_FIELD_NAME_SUFFIX;
        String xpath = null;

        if (getConfiguration() != null) {
            xpath = getPropertyValue(property);
            if (xpath != null) {
                xpath = xpath.trim();
            }
        }

        // A blank property is treated the same as a missing one.
        if (xpath == null || xpath.isEmpty()) {
            throw new RuntimeException("Response parameter[" + parameter + "] does not have field xpath configured, set value for dispatcher property: " + property);
        }

        return xpath;
    }
}
