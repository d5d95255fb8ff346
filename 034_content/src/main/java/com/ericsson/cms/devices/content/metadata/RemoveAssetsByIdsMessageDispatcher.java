/*
 * Handles a workflow request that removes a comma-separated list of assets from a title. It loads
 * the title for update and detaches each listed asset, collecting the URLs of that asset's direct
 * descendant files. It then saves the title and returns those URLs comma-joined in an ack message
 * marked SUCCESS. No files are deleted here; the paths are only reported back.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes assets by ids 
 * 
 */
public class RemoveAssetsByIdsMessageDispatcher extends ContentMessageDispatcher {
    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID_LIST = "assetIdList"; 
    private static final String REMOVE_FILE_PATHS = "removeFilePaths";
    private static final String RESULT = "result";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        Util.validateRequired(message, new String[]{TITLE_ID, ASSET_ID_LIST});
        
        long titleId = Util.getLongValue(message, TITLE_ID);
        String assetIdList = Util.getStringValueTrimmed(message, ASSET_ID_LIST);
        
        List<String> filePathsToBeDeleted = new ArrayList<String>();
        
        // get the title object by title id
        Title title = getTitleForUpdate(titleId);
        
        // Each token is trimmed and parsed as a long, so a non-numeric token throws and aborts
        // before the save. Ids not found on the title are skipped.
        for (String assetId : assetIdList.split(",")) {
            Asset toBeRemovedAsset = title.getAsset(Long.valueOf(assetId.trim()).longValue());
            if (toBeRemovedAsset != null) {
                for (File fileToBeRemoved : toBeRemovedAsset.getDirectDescendantFiles()) {
                    // File URLs are gathered before the asset is detached from the title.
                    filePathsToBeDeleted.add(fileToBeRemoved.getURL());
                }
                title.removeAsset(toBeRemovedAsset);
            }
        }
        
        try {
        	//save title to DB, and remove assets at DB
			EjbServicesProvider.getTitleManager().save(title, getActionSource(message));
		} catch (Exception e) {
			// Only the message text survives; the original exception is not chained as the cause.
			String msg = "Failed to save title after removing asset, error: " + e.getLocalizedMessage();
			throw new RuntimeException(msg);
		}
        
        StringBuilder builder = new StringBuilder();
        for (String filePath : filePathsToBeDeleted) {
        	// A comma is added only once something has been written, so paths a and b give "a,b",
        	// and no files give an empty string.
        	if (!builder.toString().isEmpty()) {
        		builder.append(",");
        	}
        	
            builder.append(filePath);
        }

		//build the response message
		response = WorkflowMessageFactory.createAckMessage(message);
        // The response argument is replaced by a fresh ack built from the request.
        response.putValue(REMOVE_FILE_PATHS, builder.toString());
        response.putValue(RESULT, "SUCCESS");

		return response;
    }

}
