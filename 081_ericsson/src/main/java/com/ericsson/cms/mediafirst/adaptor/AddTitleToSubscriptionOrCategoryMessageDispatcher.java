/*
 * Adds a title either to named categories of a subscription or directly to the subscription,
 * depending on whether the message lists any category names. In the category case, the inherited
 * addToCategoryWithCache fills three lists that the inherited buildResponse turns into the reply,
 * and it calls doAddToCategory here for each category. Errors never leave this method as
 * exceptions; they become a nack.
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

public class AddTitleToSubscriptionOrCategoryMessageDispatcher extends AbstractSubscriptionCategoryMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddTitleToSubscriptionOrCategoryMessageDispatcher.class));

	public AddTitleToSubscriptionOrCategoryMessageDispatcher() {
	}

	public AddTitleToSubscriptionOrCategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// These lists are filled by addToCategoryWithCache and read back by buildResponse. They
		// are created fresh on each call, so separate calls do not share results.
		List<String> successCategoryIdList = new ArrayList<String>();
		List<String> errorMsgList = new ArrayList<String>();
		List<String> mfRequestIdList = new ArrayList<String>();

		try {
			Util.validateRequired(workflowMessage, "mfSubscriptionId", "mfTitleId");
			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
			// Category names are optional and are not part of the required-field check.
			List<String> mfCategoryNames = getListParameter(workflowMessage, "mfCategoryNames");
			logger.debug(String.format("mfSubscriptionId=%s, mfCategoryNames=%s, mfTitleId=%s",
					mfSubscriptionId, mfCategoryNames, mfTitleId));
			
			// A null or empty name list means the title goes straight into the subscription
			// instead.
			if (mfCategoryNames != null && !mfCategoryNames.isEmpty()) {               // add Title To Categories
				addToCategoryWithCache(mfSubscriptionId, mfCategoryNames, mfTitleId, 
						successCategoryIdList, errorMsgList, mfRequestIdList);
				return buildResponse(workflowMessage, successCategoryIdList, errorMsgList, mfRequestIdList);
			} else {                                   // add Title To Subscription
				WorkflowMessage msg = buildResponse(workflowMessage, getMediaFirstRestClient()
						.addTitleToSubscription(mfSubscriptionId, mfTitleId));
				// The direct path reports its success as "titleId:ROOT", for example "T1:ROOT", so
				// the same key is set on both paths.
				msg.putValue("successCategoryIdList", mfTitleId + ":" + "ROOT");
				return msg;
			}	
		} catch (Exception e) {
			String nackMsg = "An error occurs when adding Title to Subscription Or Categories.";
			logger.error(nackMsg, e);
			// Unlike the plain subscription dispatchers, any exception here is turned into a nack
			// reply rather than rethrown.
			return generateNackMessage(workflowMessage, nackMsg + e.getLocalizedMessage()); // if error, just send nack message here, no error is thrown.
		}
	}

	/**
	 * The per-category call used by the inherited category logic; it passes the title id on as
	 * given.
	 */
	@Override
	public MediaFirstResponse doAddToCategory(String subscriptionId, String categoryId, String titleOrSeriesId) throws Exception {
		return getMediaFirstRestClient().addTitleToCategory(subscriptionId, categoryId, titleOrSeriesId);
	}

}
