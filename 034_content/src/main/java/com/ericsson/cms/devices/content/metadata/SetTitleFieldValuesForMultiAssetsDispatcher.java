/*
 * Sets one field value on each of several assets of a title, pairing the i-th entries of
 * assetTypesList, fieldsList and valuesList. After the parameters are checked, updateAsset picks
 * the first asset of each listed type, writes each value to its field's XPath through AssetUtil
 * and reports whether anything changed. The title is saved only when at least one field changed.
 * Lists of unequal length and validation failures on save are thrown as CMAdditionalException;
 * otherwise an ACK is returned.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.content.util.AssetUtil;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SetTitleFieldValuesForMultiAssetsDispatcher extends ContentMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(SetTitleFieldValuesForMultiAssetsDispatcher.class));
    private static final String TITLE_ID = "titleId";
    private static final String ASSET_TYPES_LIST = "assetTypesList";
    private static final String FIELDS_LIST = "fieldsList";
    private static final String VALUES_LIST = "valuesList";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        validateParameters(request);

        Title title = getTitle(Util.getLongValue(request, TITLE_ID));
        // Skips the save entirely when no field value actually changed.
        if (updateAsset(request, title)) {
            try {
                HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
            } catch (TitleValidationException te) {
                final String message = "Failed to save title after updating asset, error: " + te.getLocalizedMessage();
                // Wraps the validation error so the failure propagates to the caller instead of
                // producing a NACK.
                throw new CMAdditionalException(message, te);
            }
        }

        return WorkflowMessageFactory.createAckMessage(request);
    }

    private void validateParameters(WorkflowMessage request) {
        // The three lists are checked with validateListParamRequired, separately from the scalar
        // title id.
        validateRequired(request, TITLE_ID);
        validateListParamRequired(request, ASSET_TYPES_LIST, FIELDS_LIST, VALUES_LIST);
    }

    /**
     * Returns true when at least one field changed and throws CMAdditionalException when the three
     * lists differ in length. Entries are matched by position, so types ["A","A"] with fields
     * ["f1","f2"] write both fields to the same first asset of type A.
     */
    protected boolean updateAsset(WorkflowMessage request, Title title) {
        List<String> assetTypes = (List<String>) request.getParameterValue(ASSET_TYPES_LIST);
        List<String> fields = (List<String>) request.getParameterValue(FIELDS_LIST);
        List<String> values = (List<String>) request.getParameterValue(VALUES_LIST);

        // Check the number of assets and fields
        if (assetTypes.size() == fields.size() && values.size() == fields.size()) {
            List<Asset> assets = new ArrayList<>(assetTypes.size());
            for (String assetType : assetTypes) {
                // Only the first asset of each type is used; any other assets of that type are
                // never updated.
                List<Asset> assetList = title.getAssets(assetType);
                // Get 1st asset of the specified asset type in a title
                assets.add(assetList.get(0));
            }

            // Set field values for assets
            boolean changed = false;
            for (int i = 0, size = fields.size(); i < size; i++) {
                Asset asset = assets.get(i);
                // Each field name is turned into its XPath by AssetUtil before the update.
                String xpath = AssetUtil.getFieldXPath(fields.get(i));
                String fieldValue = values.get(i);
                logger.debug(String.format("Setting asset field path: %s with value: %s", xpath, fieldValue));

                boolean assetChanged = AssetUtil.updateAssetField(asset, xpath, fieldValue);
                if (assetChanged) {
                    asset.setFieldTree(asset.getFieldTree());
                }
                // The non-short-circuit |= keeps the result true once any asset changed, and every
                // remaining pair is still processed.
                changed |= assetChanged;
            }
            return changed;
        } else {
            // Equal lengths are required, because a mismatch would leave some asset without a
            // field or value.
            String err = "Number of assets does not match with that of fields / values.";
            logger.error(err);
            throw new CMAdditionalException(err);
        }
    }
}
