/*
 * Collects the database ids of the title's assets whose To_Be_Handled custom field reads "true" in
 * any case, and returns them under dbAssetIds in an ack.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GetToBeHandledDBAssetIdsMessageDispatcher extends ContentMessageDispatcher {

    public static final String TITLE_ID = "titleId";
    public static final String ASSET_DB_ID_LIST = "dbAssetIds";
    public static final String FIELD_XPATH_TO_BE_HANDLED = "/Fields/CustomFields/CustomField[@name=To_Be_Handled]/@value";

    public static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetToBeHandledDBAssetIdsMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        Util.validateRequired(message, TITLE_ID);
        long titleId = Util.getLongValue(message, TITLE_ID);
        Title title = getTitle(titleId);
        List<Long> dbAssetIds = new ArrayList<Long>();

        for (Asset asset : title.getAllAssets(false)) {
            // An asset without the field keeps the empty string and is left out by the check
            // below.
            String toBeHandled = "";
            Field toBeHandledField = asset.getFirstField(FIELD_XPATH_TO_BE_HANDLED);
            if (toBeHandledField != null) {
                toBeHandled = toBeHandledField.getValue();
            }

            if ("true".equalsIgnoreCase(toBeHandled)) {
                // The database id from getId is collected, not the /Fields/Identifier/Id value.
                dbAssetIds.add(asset.getId());
            }
        }

        // The guard avoids building the log text from the list when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Title " + titleId + " to be handle asset id: " + dbAssetIds);
        }
        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue(ASSET_DB_ID_LIST, dbAssetIds);
        return response;
    }
}
