package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Get Asset reprocessing info by assetId and distribution last run status
 * if the distribution last run status is true and the original asset's "Is_Reprocess" custom field is false, response isReprocess=false
 */

public class GetAssetReprocessingForDistribution extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String LAST_DISTRIBUTE_STATUS = "lastDistributeStatus";
    private static final String DIST_PROPERTY_NAME = "distPropertyName";

    private static final String IS_REPROCESS = "isReprocess";

    private static final String CUSTOM_FIELD_IS_REPROCESS = "/Fields/CustomFields/CustomField[@name=Is_Reprocess]/@value";


    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        // Only titleId and assetId are required; with neither a run status nor a property name,
        // the status stays unknown and the answer is true.
        Util.validateRequired(request, TITLE_ID, ASSET_ID);

        long titleId = Util.getLongValue(request, TITLE_ID);
        long originalAssetId = Util.getLongValue(request, ASSET_ID);
        String lastRunStatus = Util.getStringValueTrimmed(request, LAST_DISTRIBUTE_STATUS);
        String propertyName = Util.getStringValueTrimmed(request, DIST_PROPERTY_NAME);

        Title title = getTitle(titleId);
        Asset originalAsset = title.getAsset(originalAssetId);

        Boolean isDistributionCompleted = getLastDistributeCompleted(title, lastRunStatus, propertyName);
        // Reprocessing is skipped only when the last run is known to have completed and
        // Is_Reprocess reads as a false value.
        if (isDistributionCompleted != null && isDistributionCompleted) {
            Field isReprocessCustomField = originalAsset.getFirstField(CUSTOM_FIELD_IS_REPROCESS);
            if (isReprocessCustomField != null) {
                String reprocessValue = isReprocessCustomField.getValue();
                // An unrecognised Is_Reprocess value gives null here, which is treated as needing
                // reprocessing.
                return generateResponse(request, !Boolean.FALSE.equals(getBooleanValue(reprocessValue)));
            } else {
                // if custom field "Is_Reprocess" does not exist, need to reprocess
                return generateResponse(request, true);
            }
        }

        // reprocessing = true for other cases
        return generateResponse(request, true);
    }

    /**
     * Accepts true/y/yes and false/n/no ignoring case; anything else, including an empty string,
     * gives null.
     */
    private Boolean getBooleanValue(String s) {
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("n") || s.equalsIgnoreCase("no")) {
            return false;
        }
        // unrecognized value
        return null;
    }

    // return true if the last distribution run is completed, false if it is not.
    // if the status is unknown or it has not run before, null will be returned.
    private Boolean getLastDistributeCompleted(Title title, String runStatus, String propertyName) {
        // A status given in the request takes precedence over the stored title property, even when
        // it is unrecognised and so yields null.
        if (runStatus != null && !runStatus.isEmpty()) {
            return getBooleanValue(runStatus);
        }

        String status = EjbServicesProvider.getTitleManager()
                .getProperty(title.getId(), propertyName);
        if (status != null) {
            return getBooleanValue(status);
        }
        return null;
    }

    private WorkflowMessage generateResponse(WorkflowMessage request, boolean isReprocess) {
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(IS_REPROCESS, isReprocess);
        return response;
    }
}
