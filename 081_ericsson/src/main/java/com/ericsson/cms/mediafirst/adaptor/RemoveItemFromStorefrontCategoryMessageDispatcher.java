/*
 * Removes one item from each listed storefront category through the remote service and reports
 * which removals succeeded. performOperation requires an item type and id and reads the category
 * id list. For every entry it splits the id into four parts and makes one REST call, keeping each
 * response. All responses go to buildAckResponseWithErrorMessage to form the ack, and the list of
 * successfully removed category ids is added to it. Any exception, including one from a malformed
 * id, aborts the whole batch and is rethrown as RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * RemoveItemFromStorefrontCategoryMessageDispatcher: base on mediaFirst
 * storefrontCategoryIds, itemId, itemType to remove the item from the
 * storefront category in MediaFirst
 */
public class RemoveItemFromStorefrontCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RemoveItemFromStorefrontCategoryMessageDispatcher.class));

    public RemoveItemFromStorefrontCategoryMessageDispatcher() {
    }

    public RemoveItemFromStorefrontCategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {

        try {
            // check itemType and itemId are null or empty
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.ITEM_TYPE);
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.ITEM_ID);
            // Unlike item type and id, this list gets no required-field check here. An empty list
            // makes no remote calls and leaves the removed list empty.
            List<String> storefrontCategoryIds = getListParameter(workflowMessage, MediaFirstWfsMessageConstant.STOREFRONT_CATEGORY_IDS);

            String itemType = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.ITEM_TYPE);
            String itemId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.ITEM_ID);

            // StoreFront category Id is storefrontType/storeId/locale/id
            List<String> removedCategoryIds = new ArrayList<String>();
            List<MediaFirstResponse> mfResponseList = new ArrayList<MediaFirstResponse>();
            for (String categoryId : storefrontCategoryIds) {
                // For "store/s1/en-us/42" the parts are store type "store", store id "s1", locale
                // "en-us" and category id "42". Segments past the fourth are ignored, and fewer
                // than four make the index access below throw.
                String[] categoryIdSplit = categoryId.split("/");
                String storeType = categoryIdSplit[0];
                String storeId = categoryIdSplit[1];
                String locale = categoryIdSplit[2];
                String storefrontCategoryId = categoryIdSplit[3];
                MediaFirstResponse mfResponse = getMediaFirstRestClient().removeItemFromStorefrontCategory(storeType,
                                                                                                            storeId,
                                                                                                            locale,
                                                                                                            storefrontCategoryId,
                                                                                                            itemType, 
                                                                                                            itemId);
                                                                                                           
                // Every response is kept, successful or not, so all of them reach
                // buildAckResponseWithErrorMessage, not only the failures.
                mfResponseList.add(mfResponse);
                if (mfResponse.getResult()) {
                    // The full composite id is recorded, not the bare category id, so entries
                    // match the input list one for one.
                    removedCategoryIds.add(categoryId);
                }
            }
            // a 404 (not found) response is not reported as an error
            WorkflowMessage responseWorkflowMessage = buildAckResponseWithErrorMessage(workflowMessage, mfResponseList ,Collections.singletonList(404));
            responseWorkflowMessage.putValue(MediaFirstWfsMessageConstant.REMOVED_CATEGORY_IDS, removedCategoryIds);
            return responseWorkflowMessage;
        } catch (Exception e) {
            String nackMsg = "An exception occurs when removing item to storefront category.";
            logger.error(nackMsg, e);
            // Removals made before the failure are not undone, and the removed list built so far
            // is dropped with the exception.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }

}
