/*
 * Removes a TV show from one or more categories for a subscription, using fields read from a
 * workflow message and the MediaFirst REST client. performOperation validates the subscription id,
 * the show id and the comma-separated category list before reading any of them. It then calls
 * removeTvShowFromCategories and returns the base dispatcher's buildResponse over the client
 * result. Any exception is logged and rethrown as a RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class RemoveTvShowFromCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
	private static final Logger logger = Logger.getLogger(RemoveTvShowFromCategoryMessageDispatcher.class);
	private static final String COMMA_DELIMITER = ",";

	public RemoveTvShowFromCategoryMessageDispatcher() {
		super();
	}
	
	public RemoveTvShowFromCategoryMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
		super(conf, destination);
	}
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			Util.validateRequired(workflowMessage, new String[] { "mfSubscriptionId", "mfTvShowId" });
			// The category ids are checked against the comma delimiter, apart from the
			// required-field check on the two ids.
			MediaFirstUtil.validateHasActualValue(workflowMessage, "mfCategoryIds", COMMA_DELIMITER);

			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String mfCategoryIds = Util.getStringValueTrimmed(workflowMessage, "mfCategoryIds");
			// The value read from mfTvShowId is passed as the show argument to the client.
			String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfTvShowId");
			
			return buildResponse(workflowMessage, getMediaFirstRestClient().removeTvShowFromCategories(mfSubscriptionId, mfCategoryIds, mfSeriesId));
		} catch (Exception e) {
			String nackMsg = "An error occurs when removing TV Show from Categories.";
			logger.error(nackMsg, e);
			// Validation failures come here too, and the cause's message is joined to nackMsg with
			// no space.
			throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
		}
	}

}
