/*
 * Adds one item to each listed storefront category through the MediaFirst REST client and returns
 * an ack listing the categories where the add succeeded. Each category id is split into the four
 * parts the client call needs. All responses are gathered so that buildAckResponseWithErrorMessage
 * can build the reply from them, and any exception turns the whole request into a
 * RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AddItemToStorefrontCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(AddItemToStorefrontCategoryMessageDispatcher.class));

    /**
     * no-arg constructor
     */
    public AddItemToStorefrontCategoryMessageDispatcher() {
        super();
    }

    /**
     * Specialized constructor which accepts a configuration and destination object
     * 
     * @param conf
     * @param destination
     */
    public AddItemToStorefrontCategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            /* Validate required */
            Util.validateRequired(workflowMessage, "itemType");
            Util.validateRequired(workflowMessage, "itemId");

            // Get Parameters
            List<String> storefrontCategoryIds =
                    getListParameter(workflowMessage, "storefrontCategoryIds");
            String itemType = Util.getStringValueTrimmed(workflowMessage, "itemType");
            String itemId = Util.getStringValueTrimmed(workflowMessage, "itemId");

            MediaFirstResponse mfResponse;
            List<String> addedCategoryIds = new ArrayList<>();
            List<MediaFirstResponse> mfResponseList = new ArrayList<MediaFirstResponse>();
            // Each category id has the form storeType/storeId/locale/storefrontCategoryId
            for (String categoryId : storefrontCategoryIds) {
                // An id with fewer than four parts makes the index access throw, which ends the
                // whole loop and is rethrown as a RuntimeException below.
                String[] categoryIdSplit = categoryId.split("/");
                String storeType = categoryIdSplit[0];
                String storeId = categoryIdSplit[1];
                String locale = categoryIdSplit[2];
                String storefrontCategoryId = categoryIdSplit[3];
                mfResponse =
                        getMediaFirstRestClient().addItemToStorefrontCategory(storeType, storeId, locale,
                                storefrontCategoryId, itemType, itemId);
                mfResponseList.add(mfResponse);
                // getResult is unboxed here, and only ids whose call succeeded are reported back
                // in addedCategoryIds.
                if (mfResponse.getResult()) {
                    addedCategoryIds.add(categoryId);
                }
            }

            // Every response, failed ones included, is passed on so the reply can reflect each
            // category's outcome.
            WorkflowMessage responseWorkflowMessage =
                    buildAckResponseWithErrorMessage(workflowMessage, mfResponseList);
            responseWorkflowMessage.putValue("addedCategoryIds", addedCategoryIds);
            return responseWorkflowMessage;
        } catch (Exception e) {
            String nackMsg = "An exception occurs when adding item to storefront category.";
            logger.error(nackMsg, e);
            // Categories already added before the exception are not reported, because this
            // exception replaces the response.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }
}
