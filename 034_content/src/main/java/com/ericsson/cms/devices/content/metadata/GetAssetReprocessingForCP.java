/*
 * Decides whether an asset must be reprocessed for a platform and acks the request with a boolean
 * under "result". performOperation reads the request, then walks a decision chain. A missing
 * original asset gives false, and an original asset whose Is_Reprocess custom field is true gives
 * true. If the platform has no derived asset, the answer is also true, and so it is when the first
 * derived asset's completed field is not true. Otherwise the answer is true only when the check
 * flag is set and isDerivedAssetUpdated finds one of the asset's derived ids in the title
 * property. isAssetFieldBooleanTrue supplies the field tests, and generateResponse builds each
 * reply.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Get Asset reprocessing info by assetId, completedFieldName, etc
 * if the completed field is true in the platform's derived asset and no derived asset was updated, response result=false
 */
public class GetAssetReprocessingForCP extends ContentMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetAssetReprocessingForCP.class));
    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String PLATFORM = "platform";
    private static final String COMPLETED_FIELD_NAME_KEY = "completedFieldName";
    private static final String CHECK_UPDATED_DERIVED_ASSET = "checkUpdatedDerivedAsset";

    private static final String RESULT = "result";

    private static final String DEFAULT_COMPLETED_FIELD_NAME = "Processing_Complete";
    private static final String REPROCESS_FIELD_NAME = "Is_Reprocess";

    private static final String CUSTOM_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=%s]/@value";
    /**
     * Title property holding ';'-separated derived asset identifiers; isDerivedAssetUpdated
     * compares them against the Id fields of the asset's derived assets.
     */
    private static final String PROPERTY_UPDATED_DERIVED_ASSETS = "UPDATED_DERIVED_ASSETS";
    private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        // completedFieldName is optional and is not checked here; a blank value falls back to
        // DEFAULT_COMPLETED_FIELD_NAME below.
        Util.validateRequired(request, TITLE_ID, ASSET_ID, PLATFORM, CHECK_UPDATED_DERIVED_ASSET);

        long titleId = Util.getLongValue(request, TITLE_ID);
        long assetId = Util.getLongValue(request, ASSET_ID);
        String platform = Util.getStringValueTrimmed(request, PLATFORM);
        String completedFieldName = Util.getStringValueTrimmed(request, COMPLETED_FIELD_NAME_KEY);
        boolean needCheckUpdatedDerivedAsset = Util.getBooleanValue(request, CHECK_UPDATED_DERIVED_ASSET);

        // isBlank is true for null, empty or whitespace-only, so an absent or blank field name is
        // replaced by the default.
        if (StringUtils.isBlank(completedFieldName)) {
            completedFieldName = DEFAULT_COMPLETED_FIELD_NAME;
        }

        Title title = getTitle(titleId);
        Asset originalAsset = title.getAsset(assetId);
        if (originalAsset == null) {
            logger.info(String.format("The asset for title %s doesn't exist.", titleId));
            return generateResponse(request, false);
        }

        // A true Is_Reprocess flag on the original asset forces reprocessing before any derived
        // asset is looked at.
        if (isAssetFieldBooleanTrue(originalAsset, REPROCESS_FIELD_NAME)) {
            return generateResponse(request, true);
        }

        String assetType = originalAsset.getAssetType();
        // The asset type is upper-cased but the platform keeps its case, e.g. type "movie" and
        // platform "ios" give the key "MOVIE-ios".
        String assetKeyType = assetType.toUpperCase().concat("-").concat(platform);
        List<Asset> derivedAssets = AssetIdHelper.getAssetsByPlatformKey(title, assetKeyType);
        if (derivedAssets.isEmpty()) {
            return generateResponse(request, true);
        } else {
            // the first derived asset of the platform is checked
            Asset derivedAsset = derivedAssets.get(0);
            // A missing field, or any value other than "true" in any letter case, counts as not
            // completed, so the answer is reprocess.
            if (!isAssetFieldBooleanTrue(derivedAsset, completedFieldName)) {
                return generateResponse(request, true);
            } else {
                // The || short-circuits, so when the request does not ask for the check, the title
                // property is never read and the answer is false.
                if (!needCheckUpdatedDerivedAsset || !isDerivedAssetUpdated(title, originalAsset)) {
                    return generateResponse(request, false);
                } else {
                    return generateResponse(request, true);
                }
            }
        }
    }

    /**
     * Fetches the UPDATED_DERIVED_ASSETS title property; a blank value means nothing was updated.
     * Otherwise it collects the Id field values of this asset's derived assets and reports whether
     * any listed entry equals one of them.
     */
    private boolean isDerivedAssetUpdated(Title title, Asset originalAsset) {

        String updatedDerivedAssets = EjbServicesProvider.getTitleManager().getProperty(title.getId(), PROPERTY_UPDATED_DERIVED_ASSETS);

        if (StringUtils.isBlank(updatedDerivedAssets)) {
            return false;
        }

        logger.debug(String.format("Updated Derived Assets: %s.", updatedDerivedAssets));

        List<String> derivedAssetIdList = AssetIdHelper.getDerivedAssets(title, originalAsset).stream().map(asset -> asset.getFirstField(ASSET_ID_XPATH).getValue()).collect(Collectors.toList());

        // Entries are trimmed before matching, e.g. "A1; B2" with derived ids [B2] yields true,
        // while [C3] yields false.
        return Stream.of(updatedDerivedAssets.split(";")).map(String::trim).anyMatch(derivedAssetIdList::contains);
    }

    private boolean isAssetFieldBooleanTrue(Asset asset, String fieldName) {

        String xPath = String.format(CUSTOM_FIELD_XPATH, fieldName);
        Field field = asset.getFirstField(xPath);
        // A missing field yields false; Boolean.parseBoolean accepts only "true", ignoring case,
        // so "yes" or "1" also yield false.
        return field != null && Boolean.parseBoolean(field.getValue());

    }

    /**
     * Each reply is a fresh ack built from the request carrying only the result flag.
     */
    private WorkflowMessage generateResponse(WorkflowMessage request, boolean isReprocess) {
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(RESULT, isReprocess);
        return response;
    }
}
