/*
 * Handles a workflow message that updates a series' geo-policy restrictions. It reads the required
 * series id and an optional comma-separated list of geo-policy external ids, and puts that list
 * into a SeriesRestrictions. It sends these through the inherited REST client and wraps the reply
 * with buildResponse. Any failure is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.entity.SeriesRestrictions;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class UpdateSeriesRestrictionsMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

	/**
	 * The regex also consumes whitespace around each comma, so "a , b" splits into ["a", "b"].
	 */
	private static String delimiter = "\\s*,\\s*";
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateSeriesRestrictionsMessageDispatcher.class));

	public UpdateSeriesRestrictionsMessageDispatcher() {

	}
		
	public UpdateSeriesRestrictionsMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {	
		try {
			// The series id is validated first, so a message without it fails before any REST
			// call.
			Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.MF_SERIES_ID);
			String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.MF_SERIES_ID);
			String geoPolicyExternalIds = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.GEOPOLICY_EXTERNAL_IDS);
			// A null value becomes an empty list, while an empty string would split into one empty
			// entry.
			List<String> geoPolicyExternalIdsList = geoPolicyExternalIds != null ? 
					Arrays.asList(geoPolicyExternalIds.split(delimiter)) : new ArrayList<>();
			SeriesRestrictions restrictions = new SeriesRestrictions();
			restrictions.setGeoPolicyExternalIds(geoPolicyExternalIdsList);
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateSeriesRestrictions(mfSeriesId, restrictions));
		} catch (Exception e) {
			String nackMsg = "An error occurred while updating Series restrictions." + e.getMessage();
			logger.error(nackMsg, e);
			// The cause is kept in the IllegalStateException, so callers still see the original
			// error.
			throw new IllegalStateException(nackMsg, e);
		}
	}	
}
