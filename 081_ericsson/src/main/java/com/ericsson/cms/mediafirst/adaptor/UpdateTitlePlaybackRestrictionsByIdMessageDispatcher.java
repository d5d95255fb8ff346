/*
 * Updates a title's playback restrictions through the REST client and returns the reply as a
 * workflow message. Only the title id must be present. The comma-separated restrictions string
 * becomes a list, and the two durations and DRM settings are passed along as read. Any failure is
 * logged and rethrown as IllegalStateException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class UpdateTitlePlaybackRestrictionsByIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {	
	
	/**
	 * This regex splits on a comma along with any whitespace around it, so "a , b,c" gives [a, b,
	 * c].
	 */
	private static String delimiter = "\\s*,\\s*";
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateTitlePlaybackRestrictionsByIdMessageDispatcher.class));
		
	public UpdateTitlePlaybackRestrictionsByIdMessageDispatcher() { }	
 
    public UpdateTitlePlaybackRestrictionsByIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try{
			Util.validateRequired(workflowMessage,new String[]{"mfTitleId"});
			String mfTitleId = Util.getStringValueTrimmed(workflowMessage,"mfTitleId");
			String restrictions = Util.getStringValueTrimmed(workflowMessage, "restrictions");
			Long playbackDuration = Util.getLongValue(workflowMessage, "playbackDuration");
			Long storageDuration = Util.getLongValue(workflowMessage, "storageDuration");
			String drmProtectionSettings = Util.getStringValueTrimmed(workflowMessage, "drmProtectionSettings");

			// With no restrictions field, an empty list is sent. An empty string instead gives a
			// one-element list holding "". The list from Arrays.asList has a fixed size.
			List<String> restrictionsList = restrictions != null ? Arrays.asList(restrictions.split(delimiter)) : new ArrayList<String>();
			// The restrictions list comes before the title id, followed by the playback duration,
			// storage duration and DRM settings.
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateTitlePlaybackRestrictionsById(restrictionsList, mfTitleId, playbackDuration, 
					storageDuration, drmProtectionSettings));
		}catch (Exception e) {
			String nackMsg = "An error occurs during the updating of the Title restrictions." + e.getMessage();
			logger.error(nackMsg, e);
			throw new IllegalStateException(nackMsg, e);
		}
	}
}
