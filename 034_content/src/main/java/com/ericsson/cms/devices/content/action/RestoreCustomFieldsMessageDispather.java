/*
 * Restores saved custom field values onto the assets of a title and then saves the title. The
 * request carries one JSON string, which Jackson binds to a title id plus a list of per-asset
 * entries, each holding field xpaths and values. The title is loaded for update, each listed asset
 * found on it has its fields overwritten, and the whole title is persisted once with the request's
 * action source. An acknowledgement is returned at the end.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.action.entity.AssetCustomFieldsToRetain;
import com.ericsson.cms.devices.content.action.entity.CustomFieldToRetain;
import com.ericsson.cms.devices.content.action.entity.TitleCustomFieldsToRetain;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Restores retained custom field values on the assets of a title.
 */
@Deprecated
public class RestoreCustomFieldsMessageDispather extends ContentMessageDispatcher {

    private static final String CUSTOM_FIELD_JSON_STRING = "assetIdsAndCustomFieldsJsonString";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RestoreCustomFieldsMessageDispather.class));
    
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

        // Rejects the request when the JSON parameter is absent, before any parsing is attempted.
        Util.validateRequired(message, CUSTOM_FIELD_JSON_STRING);
        String customFieldToRetainJsonStr = Util.getStringValueTrimmed(message, CUSTOM_FIELD_JSON_STRING);
        ObjectMapper objectMapper = new ObjectMapper();
        TitleCustomFieldsToRetain titleCustomFieldsToRetain = null;
        
        try {
            // Each Jackson failure is rethrown unchecked with the cause folded into the message
            // text. JsonParseException and JsonMappingException are caught before IOException
            // because both extend it.
            titleCustomFieldsToRetain = objectMapper.readValue(customFieldToRetainJsonStr, TitleCustomFieldsToRetain.class);
            
        } catch (JsonParseException e) {
            throw new RuntimeException("JsonParseException while reading custom field string into TitleCustomFieldsToRetain Ojbect:" + e);
        } catch (JsonMappingException e) {
            throw new RuntimeException("JsonMappingException while reading custom field string into TitleCustomFieldsToRetain Ojbect:" + e);
        } catch (IOException e) {
            throw new RuntimeException("IOException while reading custom field string into TitleCustomFieldsToRetain Ojbect:" + e);
        }
        logger.debug("titleCustomFieldsToRetain is null or not:" + (titleCustomFieldsToRetain == null));

        ITitleActionSource actionSource = getActionSource(message);

        updateCustomFields(titleCustomFieldsToRetain, actionSource);
        // The incoming response argument is not used; a fresh acknowledgement built from the
        // request replaces it.
        response = WorkflowMessageFactory.createAckMessage(message);
        return response;
    }

    
    /**
     * Reads the title id and the asset entries out of the parsed object, then applies them to the
     * loaded title.
     */
    private void updateCustomFields(TitleCustomFieldsToRetain titleCustomFieldsToRetain,ITitleActionSource actionSource) {
        Long titleId = null;
        List<AssetCustomFieldsToRetain> assetCustomFieldsToRetainList = null;

        if (titleCustomFieldsToRetain != null)  {
            titleId = titleCustomFieldsToRetain.getTitleId();
            logger.debug("Title: " + titleId);
            //in some case, the list is null, we need an empty list to continue to work.
            assetCustomFieldsToRetainList = titleCustomFieldsToRetain.getAssetCustomFieldsToRetainList();
            // A missing asset list is swapped for an empty one, so the loop below runs zero times
            // and the title is still saved.
            if (assetCustomFieldsToRetainList == null) {
                assetCustomFieldsToRetainList = new ArrayList<>();
            }
            logger.debug("Number of asset: " + assetCustomFieldsToRetainList.size());
        }
        Title title = getTitleForUpdate(titleId);

        // When the title lookup yields null, nothing is changed and nothing is saved.
        if (title != null) {

            for (AssetCustomFieldsToRetain assetCustomFieldsToRetain : assetCustomFieldsToRetainList) {

                Long assetId = assetCustomFieldsToRetain.getAssetId();
                logger.debug("Asset Id: " + assetId);
                // Asset ids that are not found on this title are skipped without a warning.
                Asset asset = title.getAsset(assetId);
                if (asset != null) {
                    List<CustomFieldToRetain> customFieldToRetainList = assetCustomFieldsToRetain.getCustomFields();
                    for (CustomFieldToRetain customFieldToRetain : customFieldToRetainList) {
                        String fieldXpath = customFieldToRetain.getXpath();
                        String fieldValue = customFieldToRetain.getValue();
                        // Fields are written in list order, so a repeated xpath ends up with its
                        // last value; the read-back log line shows what the asset now holds.
                        asset.updateFieldValue(fieldXpath, fieldValue);
                        logger.debug("fieldXpath: " + fieldXpath);
                        logger.debug("fieldValue: " + fieldValue);
                        logger.debug("Retrieve field " + fieldXpath + " Value:" + asset.getField(fieldXpath).getValue());
                    }
                }

            }

            try {
                // The title is saved once, after all assets are updated, so the changes persist
                // together; a validation failure is turned into an unchecked exception.
                EjbServicesProvider.getTitleManager().save(title, actionSource);
            } catch (TitleValidationException e) {
                throw new RuntimeException("Persist title failed: " + e);
            }
        }
    }
}
