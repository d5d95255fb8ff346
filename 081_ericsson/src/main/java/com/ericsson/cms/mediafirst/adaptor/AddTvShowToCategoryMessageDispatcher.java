/*
 * Validates a workflow message holding a subscription id, a TV show id and comma-delimited
 * category ids, then asks the MediaFirst REST client to add the show to those categories and wraps
 * the client's result with buildResponse. Any failure is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddTvShowToCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	private static final Logger logger = Logger.getLogger(AddTvShowToCategoryMessageDispatcher.class);
	
	private static final String COMMA_DELIMITER = ",";
	
	public AddTvShowToCategoryMessageDispatcher() {
		super();
	}

	public AddTvShowToCategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			Util.validateRequired(workflowMessage, new String[]{"mfSubscriptionId", "mfTvShowId"});
			// Category ids are checked with the comma delimiter rather than as a plain required
			// field.
			MediaFirstUtil.validateHasActualValue(workflowMessage, "mfCategoryIds", COMMA_DELIMITER);
			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String mfCategoryIds = Util.getStringValueTrimmed(workflowMessage, "mfCategoryIds");
			// The mfTvShowId value is passed to the client as the series argument.
			String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfTvShowId");
			
			return buildResponse(workflowMessage, 
					getMediaFirstRestClient().addTvShowToCategories(mfSubscriptionId, mfCategoryIds, mfSeriesId));
			
		} catch (Exception ex) {
			String nackMsg = "An error occurs when adding TV Show to Categories.";
			
			logger.error(nackMsg, ex);
			// Validation errors also land here; the original exception is kept as the cause.
			throw new RuntimeException(nackMsg + ex.getLocalizedMessage(), ex);
		}
	}

}
