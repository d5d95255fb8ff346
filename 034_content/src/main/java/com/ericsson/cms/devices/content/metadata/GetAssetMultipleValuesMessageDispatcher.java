/*
 * Reads every value of one field path on a single asset of a title and ACKs them as a list under
 * values. titleId, assetId and fieldXpath are required. The title comes from getTitle, and the
 * asset from the base class's getAsset. When the title is not found, no asset is read and the ACK
 * carries an empty list.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class GetAssetMultipleValuesMessageDispatcher extends ContentMessageDispatcher {

    /**
     * These public constants are the message keys: three are read from the request, and VALUES is
     * written to the reply.
     */
    public static final String TITLE_ID =  "titleId";
    public static final String ASSET_ID = "assetId";
    public static final String FIELD_XPATH = "fieldXpath";
    public static final String VALUES = "values";

    @Transactional
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage,
                                               WorkflowMessage responseWorkflowMessage)
            throws Exception {

        // validate mandatory fields
        Util.validateRequired(workflowMessage, TITLE_ID, ASSET_ID, FIELD_XPATH);

        long titleId = Util.getLongValue(workflowMessage, TITLE_ID);
        long assetId = Util.getLongValue(workflowMessage, ASSET_ID);
        String fieldPath = Util.getStringValueTrimmed(workflowMessage, FIELD_XPATH);

        // The list starts empty and is filled only when the title exists and the path has fields,
        // so both of those misses answer with an empty list.
        List<String> values = new ArrayList<>();
        Title title = getTitle(titleId);
        if (title != null) {
            // An asset id not in the title gives a nack naming the title and the asset.
            Asset asset = getAsset(title, assetId);
            // Every field under the path is read, not just the first. Their values are added in
            // the order getFields returns them, with a null or empty result adding nothing.
            List<Field> fields = asset.getFields(fieldPath);
            if (fields != null && !fields.isEmpty()) {
                for (Field field : fields) {
                    values.add(field.getValue());
                }
            }
        }

        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(workflowMessage);
        ackResponse.putValue(VALUES, values);
        return ackResponse;
    }
}
