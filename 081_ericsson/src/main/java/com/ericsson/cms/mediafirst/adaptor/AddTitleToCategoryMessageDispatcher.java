/*
 * Adds a title to one or more categories for a subscription. The dispatcher checks the incoming
 * workflow message, reads the trimmed subscription, category and title values, and passes them to
 * the client from getMediaFirstRestClient. It wraps the client's result with buildResponse. Any
 * failure is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddTitleToCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = Logger.getLogger(AddTitleToCategoryMessageDispatcher.class);
    private static final String COMMA_DELIMITER = ",";

    public AddTitleToCategoryMessageDispatcher() {
    	
    }

    public AddTitleToCategoryMessageDispatcher (IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, "mfSubscriptionId", "mfTitleId");
            // Category ids are checked with the comma delimiter because mfCategoryIds can hold
            // several ids in one string. The trimmed string is then passed on whole, without being
            // split here.
            MediaFirstUtil.validateHasActualValue(workflowMessage, "mfCategoryIds", COMMA_DELIMITER);

            final String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
            final String mfCategoryIds = Util.getStringValueTrimmed(workflowMessage, "mfCategoryIds");
            final String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");

            return buildResponse(workflowMessage,
                    getMediaFirstRestClient().addTitleToCategories(mfSubscriptionId, mfCategoryIds, mfTitleId));
        } catch (Exception e) {
            final String nackMsg = "An error occurs when adding Title to Categories.";

            logger.error(nackMsg, e);
            // The cause's localized message is appended right after the fixed sentence with no
            // separator. The original exception is kept as the cause.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }
}
