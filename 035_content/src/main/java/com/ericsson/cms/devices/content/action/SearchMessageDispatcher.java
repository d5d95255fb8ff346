/*
 * Answers a title search request. The base class validates the request and builds the field
 * expression, then getResponseMessage looks up the title search service, runs that expression and
 * returns an ack whose payload holds the matching title ids as one comma separated string plus
 * their count. Any search failure surfaces as a RuntimeException that keeps the original exception
 * as its cause.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageDispatcher extends SearchBaseMessageDispatcher {
	/**
	 * Response key for the comma separated list of matching title ids.
	 */
	private static String MATCHING_TITLE_IDS = "titleIds";
	/**
	 * Response key for the number of ids in that list, sent as a string.
	 */
	private static String MATCHING_TITLE_IDS_COUNT = "matchingTitleCount";
	
	public SearchMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
		List<Long> titleIds = new ArrayList<Long>();
		try {
			// Every exception from the search gets the same "Failed to search for titles" prefix,
			// whether or not it is a SearchValidationException.
			titleIds = service.getTitleIds(searchFields);
		} catch (Exception e) {
			String msg = "";
			if (e instanceof SearchValidationException) {
				msg = "Failed to search for titles: " + e.getMessage();
			} else {
				msg = "Failed to search for titles: " + e.getMessage();
			}
			throw new RuntimeException(msg, e);
		}
		return buildResponse(message, titleIds);
	}

	private WorkflowMessage buildResponse(WorkflowMessage message, List<Long> titleIds) {
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		StringBuffer sb = new StringBuffer();
		int matchingTitleCount = 0;
		//Setup the titleId list from the list of results
		for (long id : titleIds) {
			matchingTitleCount++;
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		response.putValue(MATCHING_TITLE_IDS, sb.toString());
		response.putValue(MATCHING_TITLE_IDS_COUNT, String.valueOf(matchingTitleCount));
		
		return response;
	}

	@Override
	protected void validateRequest(WorkflowMessage message) {
		// validate the parameters in general
		try {
			// Only the three parameters of the first field slot are checked, so fields 2 to 5 stay
			// optional; any validation failure is replaced by this generic message and its cause
			// is dropped.
			Util.validateRequired(message, new String[]{FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE});
		} catch (Exception e) {
			throw new RuntimeException("At least 1 search field must be provided.");
		}
	}
}
