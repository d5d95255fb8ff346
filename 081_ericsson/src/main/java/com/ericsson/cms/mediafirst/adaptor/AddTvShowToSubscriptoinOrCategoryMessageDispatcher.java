/*
 * Adds a TV show either to named categories of a subscription or directly to the subscription. The
 * category path goes through the inherited addToCategoryWithCache, which calls doAddToCategory
 * here for each category. Its results are collected into three lists and turned into the reply by
 * the inherited buildResponse. Any exception becomes a nack instead of being thrown.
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

public class AddTvShowToSubscriptoinOrCategoryMessageDispatcher extends AbstractSubscriptionCategoryMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddTvShowToSubscriptoinOrCategoryMessageDispatcher.class));

	public AddTvShowToSubscriptoinOrCategoryMessageDispatcher() {
	}

	public AddTvShowToSubscriptoinOrCategoryMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// These lists are fresh on each call. addToCategoryWithCache fills them and buildResponse
		// reads them.
		List<String> successCategoryIdList = new ArrayList<String>();
		List<String> errorMsgList = new ArrayList<String>();
		List<String> mfRequestIdList = new ArrayList<String>();

		try {
			Util.validateRequired(workflowMessage, "mfSubscriptionId", "mfTvShowId");
			String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfTvShowId");
			// Category names are optional; only the subscription and show ids are required.
			List<String> mfCategoryNames = getListParameter(workflowMessage, "mfCategoryNames");
			logger.debug(String.format("mfSubscriptionId=%s, mfCategoryNames=%s, mfSeriesId=%s",
					mfSubscriptionId, mfCategoryNames, mfSeriesId));

			// Category names are optional, and a null or empty list sends the show to the
			// subscription root instead.
			if (mfCategoryNames != null && !mfCategoryNames.isEmpty()) {                  // add TV Show To Categories
				addToCategoryWithCache(mfSubscriptionId, mfCategoryNames, mfSeriesId, 
						successCategoryIdList, errorMsgList, mfRequestIdList);
				return buildResponse(workflowMessage, successCategoryIdList, errorMsgList, mfRequestIdList);
			} else {                                                        // add TV Show To Subscription
				WorkflowMessage msg = buildResponse(workflowMessage, getMediaFirstRestClient().addTvShowToSubscription(mfSubscriptionId, mfSeriesId));
				// The direct path reports "seriesId:ROOT", for example "S7:ROOT", under the same
				// key the category path uses.
				msg.putValue("successCategoryIdList", mfSeriesId + ":" + "ROOT");
				return msg;
			}
		}catch (Exception e) {
			String nackMsg = "An error occurs when adding TV Show to Subscription Or Categories.";
			logger.error(nackMsg, e);
			// The exception text is appended directly after the fixed message. The workflow
			// receives a nack rather than an exception.
			return generateNackMessage(workflowMessage, nackMsg+e.getLocalizedMessage());
		}

	}

	/**
	 * The per-category call used by the inherited category logic. It passes the series id straight
	 * to the client's TV show call.
	 */
	@Override
	public MediaFirstResponse doAddToCategory(String subscriptionId, String categoryId, String titleOrSeriesId) throws Exception {

		return getMediaFirstRestClient().addTvShowToCategory(subscriptionId, categoryId, titleOrSeriesId);
	}
}
