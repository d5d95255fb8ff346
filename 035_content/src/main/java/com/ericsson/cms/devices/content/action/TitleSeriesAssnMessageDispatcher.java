package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Links a title to a series and, optionally, to a season. generateResponse checks that titleId and
 * seriesId are present, parses them as Long, parses seasonId only when it is non-blank, and then
 * passes all three, along with the action source from the message, to the title manager. Success
 * returns an empty ack; every failure is thrown as a RuntimeException, so this class never builds
 * a nack.
 */
public class TitleSeriesAssnMessageDispatcher extends ContentMessageDispatcher {
	private static String TITLE_ID = "titleId";
	private static String SERIES_ID = "seriesId";
	private static String SEASON_ID = "seasonId";
	public TitleSeriesAssnMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage message) {
		// validate the parameters in general
		try {
			Util.validateRequired(message, new String[]{TITLE_ID, SERIES_ID});
		} catch (Exception e) {
			throw new RuntimeException("One or more required parameters are missing.");
		}
		
		// now parse out the values and make sure they are valid
		Long titleId = null;
		Long seriesId = null;
		Long seasonId = null;

		try {
			// make sure the required parameters are specified
			titleId = Util.getLongValue(message, TITLE_ID);
			seriesId = Util.getLongValue(message, SERIES_ID);
			// Catches ids that Util returns as null; this RuntimeException is not a
			// NumberFormatException, so it passes the catch below unchanged.
			if (titleId == null || seriesId == null) {
				throw new RuntimeException("Title Id and Series Id are required. Only numeric values are allowed.");
			}
			
			// now do some basic validation on the optional parameters
			String seasonIdStr = Util.getStringValueTrimmed(message, SEASON_ID);
			// A missing or blank seasonId leaves seasonId null, and null is what gets passed to
			// the title manager.
			if (seasonIdStr != null && seasonIdStr.length() > 0) {
				seasonId = Util.getLongValue(message, SEASON_ID);
			}
			
		} catch (NumberFormatException ne) {
			// Raised when any id is present but not numeric, for example titleId "abc".
			throw new RuntimeException("Invald input. Only numeric values are allowed for Title Id, Series Id. Season Id is optional and can be null, but if present must be numeric.");
		}
		
		// now associate the title with the series and season
		ITitleManager service = getTitleManager();
		try {
			
			// Any exception from the association is wrapped with a descriptive message, and the
			// original exception is kept as the cause.
			service.associateTitleToSeries(titleId, seriesId, seasonId, getActionSource(message));
			
		} catch (Exception e) {
			String msg = "Failed to attach series info to title: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		// The ack carries only the request's uid and key and no payload values.
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}

}
