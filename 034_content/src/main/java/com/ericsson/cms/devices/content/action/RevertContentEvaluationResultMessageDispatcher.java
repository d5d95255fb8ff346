/*
 * Reads a JSON file of field xpaths mapped to values, the same shape the save dispatcher in this
 * package writes, and applies each pair to one asset of a title before saving the title. The title
 * id, asset id and file path are all required. The title is loaded for update and the asset is
 * fetched from it. A missing file is not an error: nothing is changed, and an acknowledgement is
 * still returned.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;


import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * revert the content evaluation result to metadata fields
 */
public class RevertContentEvaluationResultMessageDispatcher extends ContentMessageDispatcher {

    public static final String TITLE_ID = "titleId";
    public static final String ASSET_ID = "assetId";
    public static final String FILE_PATH = "filePath";
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(RevertContentEvaluationResultMessageDispatcher.class));

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        return doPerformOperation(this, message, response);
    }

    private static final WorkflowMessage doPerformOperation(RevertContentEvaluationResultMessageDispatcher dispatcher, WorkflowMessage message,
            WorkflowMessage response) {
        Util.validateRequired(message, TITLE_ID, ASSET_ID, FILE_PATH);
        Long titleId = Util.getLongValue(message, TITLE_ID);
        Long assetId = Util.getLongValue(message, ASSET_ID);
        String filePath = Util.getStringValueTrimmed(message, FILE_PATH);

        LOGGER.info("Begin revert content evaluation result to metadata, title id = " + titleId);

        Title title = dispatcher.getTitleForUpdate(titleId);
        Asset asset = title.getAsset(assetId);
        InputStream input = null;
        try {
            File file = new File(filePath);
            // When the file is absent, the update and save are both skipped and the method falls
            // through to a plain acknowledgement.
            if (file.exists()) {
                input = new FileInputStream(file);
                String jsonstr = IOUtils.toString(input);

                // The file is expected to hold a flat JSON object such as {"/a/b":"x"}, where each
                // key is an xpath passed to updateFieldValue together with its value.
                Map<String, String> map = new ObjectMapper().readValue(jsonstr, Map.class);
                for (Map.Entry<String, String> e : map.entrySet()) {
                    asset.updateFieldValue(e.getKey(), e.getValue());
                }
                // The title is saved only after every field has been applied, using the action
                // source taken from the request.
                EjbServicesProvider.getTitleManager().save(title, dispatcher.getActionSource(message));
                LOGGER.info("End revert content evaluation result to metadata, title id = " + titleId);
            } else {
                LOGGER.warn("Revert has been ignored, as content evaluation result file no exists! " + filePath);
            }
        } catch (JsonProcessingException e) {
            // JsonProcessingException is caught first because it is a subclass of IOException;
            // both paths wrap the cause in CMAdditionalException.
            throw new CMAdditionalException("Failed to paser JSON string to Java Object, " + e.getMessage(), e);
        } catch (IOException | TitleValidationException e) {
            throw new CMAdditionalException(e.getMessage(), e);
        } finally {
            // Runs on every path. Input is still null when the file was missing, which
            // closeQuietly tolerates.
            IOUtils.closeQuietly(input);
        }

        return WorkflowMessageFactory.createAckMessage(message);
    }



}
