/*
 * Applies field updates, given as JSON, to assets of one title and saves that title once.
 * performOperation requires the jsonData parameter and maps it with Jackson into a TitleEntry
 * holding asset entries, each with XPath/value field entries. updateMetadata loads the title for
 * update, applies every field entry to the asset found by id, then saves through the title manager
 * with the request's action source. A blank JSON string changes nothing but still returns an ack.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.action.entity.AssetEntry;
import com.ericsson.cms.devices.content.action.entity.FieldEntry;
import com.ericsson.cms.devices.content.action.entity.TitleEntry;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class UpdateMetadataWithJsonDataMessageDispatcher extends ContentMessageDispatcher {
    
    public static final String JSON_DATA = "jsonData";
    private static final Logger LOGGER =
        new TitleWoContextLogger(Logger.getLogger(UpdateMetadataWithJsonDataMessageDispatcher.class));

    /**
     * The load, the field changes and the save all run inside this one method call, under the
     * Transactional annotation.
     */
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message,
                                               WorkflowMessage response) throws Exception {
        Util.validateRequired(message, new String[] {JSON_DATA});
        String jsonString = Util.getStringValueTrimmed(message, JSON_DATA);
        
        try {
            // validateRequired has already run, so this check only skips the update when the
            // trimmed value is empty.
            if (jsonString != null && !jsonString.isEmpty()) {
                ObjectMapper objectMapper = new ObjectMapper();
                TitleEntry titleEntry =
                    objectMapper.readValue(jsonString, TitleEntry.class);
                updateMetadata(titleEntry, message);
            }
        } catch (JsonProcessingException e) {
            // Only JSON mapping errors and title validation failures are wrapped here; other
            // exceptions leave the method unchanged.
            throw new CMAdditionalException("Failed to paser JSON string to Java Object, "+e.getMessage(),
                                            e);
        } catch (TitleValidationException e) {
            throw new CMAdditionalException(e.getMessage(),e);
        }
        

        // The ack is built from the request alone, so it carries no details of what was updated.
        return WorkflowMessageFactory.createAckMessage(message);
    }
    
    /**
     *  loops through asset entries, update asset metadata
     * @param titleEntry
     * @param request
     * @throws TitleValidationException 
     */
    private void updateMetadata(TitleEntry titleEntry, WorkflowMessage request) throws TitleValidationException {
        Long titleId = titleEntry.getTitleId();
        LOGGER.debug("Begin udate Title: "+titleId);
        
        // for updating, read from database
        Title title = getTitleForUpdate(titleId);
        
        // All asset entries are applied to the same loaded title before the single save, so one
        // save covers every asset in the JSON.
        for (AssetEntry assetEntry : titleEntry.getAssetEntries()) {
            Long assetId = assetEntry.getAssetId();
            LOGGER.debug("Asset Id: "+assetId);
            
            // The asset is looked up by its id within this title only.
            Asset asset = title.getAsset(assetId);
            updateAsset(assetEntry, asset);
        }
        
        // The save happens only after every field is applied; an exception during the loop skips
        // it.
        EjbServicesProvider.getTitleManager().save(title,getActionSource(request));
        LOGGER.debug("End update title: "+titleId);
    }
    
    /**
     * update a single asset, loop through all its field entries and update asset
     * @param assetEntry
     * @param asset
     */
    private void updateAsset(AssetEntry assetEntry, Asset asset) {
        for (FieldEntry fieldEntry : assetEntry.getFieldEntries()) {
            String fieldXpath = fieldEntry.getXpath();
            String fieldValue = fieldEntry.getValue();
            // The XPath from the JSON is expanded with the same helper the matching read
            // dispatcher uses, so both dispatchers refer to the same fields.
            asset.updateFieldValue(GetJsonDataFromMetadataMessageDispatcher.getFullXpath(fieldXpath), fieldValue);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("#Xpath: " + fieldXpath + " #Value: " + fieldValue);
            }
            
        }
    }
}
