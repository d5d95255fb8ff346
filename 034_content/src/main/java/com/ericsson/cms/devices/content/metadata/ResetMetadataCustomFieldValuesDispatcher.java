/*
 * Clears every custom field value on selected assets of a title and saves the title. The request
 * gives titleId and a list of asset ids as strings; each id is looked up in the title loaded for
 * update, and ids with no asset are skipped. If none match, a nack with result false is returned.
 * Otherwise each found asset has the fields whose path starts with the CustomField prefix set to
 * the empty string, the title is saved with the message's action source, and an ack with result
 * true is returned.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Plugin to reset the custom metadata field values of assets
 */
public class ResetMetadataCustomFieldValuesDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID_LIST = "assetIds";
    private static final String EMPTY_VALUE = "";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResetMetadataCustomFieldValuesDispatcher.class));

    @SuppressWarnings("unchecked")
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        Util.validateRequired(message, TITLE_ID);

        long titleId = Util.getLongValue(message, TITLE_ID);
        List<String> assetIdList = (List<String>) message.getParameterValue(ASSET_ID_LIST);
        Title title = getTitleForUpdate(titleId);

        List<Asset> assets = new ArrayList<>();
        logger.debug("assetIds: " + assetIdList.size());
        for (String assetId : assetIdList) {
            // Ids are parsed as long, so a non-numeric id throws NumberFormatException before
            // anything is changed.
            Asset asset = title.getAsset(Long.parseLong(assetId));
            if (asset != null) {
                assets.add(asset);
            }
        }
        // Only a list with no matching asset is rejected; if some ids match, the others are
        // ignored silently.
        if (assets.isEmpty()) {
            response = generateNackMessage(message, "assets not found!");
            response.putValue("result", false);
            return response;
        }

        List<Field> fields = null;

        for (Asset asset : assets) {
            fields = getCustomFields(asset);
            resetCustomFields(asset, fields);
        }

        ITitleActionSource actionSource = getActionSource(message);
        try {
            EjbServicesProvider.getTitleManager().save(title, actionSource);
        } catch (TitleValidationException e) {
            // A validation failure on save becomes a CMAdditionalException instead of a nack.
            throw new CMAdditionalException("Persist title failed: " + e);
        }
        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue("result", true);
        return response;

    }

    private List<Field> getCustomFields(Asset asset) {

        List<Field> customFields = new ArrayList<Field>();

        logger.info("Checking custom fileds for asset:( " + asset.getAssetType() + ", " + asset.getId() + ")");
        for (Field f : asset.getFields()) {
            // This prefix match takes every CustomField entry whatever its name, so all custom
            // fields on the asset are cleared, not a chosen subset.
            if (f.getTtvXPath().startsWith("/Fields/CustomFields/CustomField[")) {
                logger.info("===Reset Custom Fields: " + f.getTtvXPath());
                customFields.add(f);
            }
        }

        return customFields;

    }

    private boolean resetCustomFields(Asset asset, List<Field> fields) {

        boolean result = true;

        for (Field f : fields) {
            // Values change only on these Field objects; they reach storage through the title save
            // in performOperation.
            f.setValue(EMPTY_VALUE);
        }

        return result;

    }

}
