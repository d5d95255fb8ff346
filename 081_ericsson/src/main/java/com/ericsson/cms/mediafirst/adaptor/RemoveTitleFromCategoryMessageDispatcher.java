/*
 * Removes a title from one or more categories for a subscription, using fields read from a
 * workflow message and the MediaFirst REST client. performOperation first validates the
 * subscription id, the title id and the comma-separated category list. It then reads the three
 * trimmed values, passes them to removeTitleFromCategories and wraps the client result with the
 * base dispatcher's buildResponse. Any failure along the way is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class RemoveTitleFromCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
	private static final Logger logger = Logger.getLogger(RemoveTitleFromCategoryMessageDispatcher.class);
	private static final String COMMA_DELIMITER = ",";

	public RemoveTitleFromCategoryMessageDispatcher() {
		super();
	}
	
	public RemoveTitleFromCategoryMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
		super(conf, destination);
	}
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			Util.validateRequired(workflowMessage, new String[] { "mfSubscriptionId", "mfTitleId" });
			// The category ids are checked against the comma delimiter here, separately from the
			// plain required-field check on the other two ids.
			MediaFirstUtil.validateHasActualValue(workflowMessage, "mfCategoryIds", COMMA_DELIMITER);

			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String mfCategoryIds = Util.getStringValueTrimmed(workflowMessage, "mfCategoryIds");
			String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
			
			// The category list goes to the client as one trimmed comma-separated string; it is
			// not split here.
			return buildResponse(workflowMessage, getMediaFirstRestClient().removeTitleFromCategories(mfSubscriptionId, mfCategoryIds, mfTitleId));
		} catch (Exception e) {
			String nackMsg = "An error occurs when removing Title from Categories.";
			logger.error(nackMsg, e);
			// Validation errors also land here, and the cause's message is appended straight after
			// the period with no space.
			throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
		}
	}

}
