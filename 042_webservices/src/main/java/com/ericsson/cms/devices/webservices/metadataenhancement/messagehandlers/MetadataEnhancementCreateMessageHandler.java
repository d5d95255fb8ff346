package com.ericsson.cms.devices.webservices.metadataenhancement.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.me.service.IMEManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class MetadataEnhancementCreateMessageHandler extends AbstractMessageHandler{
	
	private static final String ME_MANAGER_SERVICE_URI = "cms/MEManager/local";
	
	protected static final String SUBSCRIPTION_PROFILE_IDS ="subscriptionProfileIds";
	
	protected static final String CONFLICT_RESOLUTION_URL ="conflictResolutionUrl";

	/** Class Logger */
	private static final Logger logger = Logger
			.getLogger(MetadataEnhancementCreateMessageHandler.class);

	public MetadataEnhancementCreateMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		// Subscription profile ids are optional: if the parameter is absent, not a list, or holds
		// a non-numeric entry, parsing stops there and the ids collected so far are used, possibly
		// none.
		Collection<Long> subscriptionProfileIds = new ArrayList<Long>();
		try{
			Collection<String> subscriptionProfileIdStrings = (List<String>) getMessageParameter(message, SUBSCRIPTION_PROFILE_IDS);
			for(String subscriptionProfileId : subscriptionProfileIdStrings){
				subscriptionProfileIds.add(Long.parseLong(subscriptionProfileId));
			}
		}catch(Exception e){
			//There is no need to throw this exception because its ok if user does not pass subscription profile ids.
		}
		
		try {
			// The underlying validation error is discarded and replaced with a fixed message.
			validateRequired(message, "titleId");
		} catch (Exception e) {
			logger.error("Title Id is null");
			throw new RuntimeException("Title ID is required field.");
		}
		
		IMEManager service = HandlerUtil.getService(ME_MANAGER_SERVICE_URI,
				IMEManager.class);
		
		// titleId must parse as a long further down; a non-numeric value fails inside the try and
		// is wrapped as a RuntimeException.
		String titleId = (String) getMessageParameter(message, "titleId");
		String workorderRequestKey = HandlerUtil.getWorkorderRequestKey(message);

		response = WorkflowMessageFactory.createAckMessage(message);
		try {
			logger.info("Searching enhanced metadata for title id '"
					+ titleId + "' and workorder request key '"
					+ workorderRequestKey + "'");
			// Returns true when the enhancement search found conflicts that need manual
			// resolution.
			boolean conflictResolutionRequired = service.searchEnhancement(subscriptionProfileIds , Long.parseLong(titleId), workorderRequestKey);
			//If conflict resolution is required then value of conflictResolutionUrl will be update in response message with the corresponding link which will be redirected to Conflict resolution process.
			//If conflict resolution is not required then we are not update conflictResolutionUrl in response message so its blank in wpcl payload.
			if(conflictResolutionRequired)
				response.putValue(CONFLICT_RESOLUTION_URL, HandlerUtil.getConflictResolutionUrl(titleId));
			
		} catch (Exception e) {
			String msg = new StringBuilder(17).append("   : ")
					.append(e.getMessage()).toString();
			throw new RuntimeException(msg, e);
		}

		return response;
	}
}
