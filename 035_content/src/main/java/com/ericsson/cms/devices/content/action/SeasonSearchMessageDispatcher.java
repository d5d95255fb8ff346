package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Finds the seasons, within a given set of series, that match the request's search fields.
 * validateRequest requires a seriesIds list plus the first field slot and checks that every comma
 * separated id parses as a long. getResponseMessage then appends an IN predicate on seriesTitleId
 * to the expression built by the base class and asks the title search service for SeriesInfo
 * records. The reply is an ack carrying two parallel comma separated lists, series document ids
 * and season asset ids, plus a count, or a nack when the service returns null.
 */
public class SeasonSearchMessageDispatcher extends SearchBaseMessageDispatcher {
	private static String SERIES_IDS = "seriesIds";
	private static String MATCHING_SERIES_IDS = "matchingSeriesIds";
	private static String MATCHING_SEASON_IDS = "matchingSeasonIds";
	private static String MATCHING_SEASON_COUNT = "matchingSeasonCount";
	
	public SeasonSearchMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		// Setup SeriesIds
		List<String> seriesIdsList = new ArrayList <String> ();

		// StringTokenizer skips empty tokens, so "4,,9" yields ["4", "9"]; since validateRequest
		// has already parsed each token with Long.parseLong, tokens reaching here contain no
		// spaces.
		StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(message, SERIES_IDS), ","); 
		while (seriesIdsTokenizer.hasMoreTokens()) { 
			seriesIdsList.add(seriesIdsTokenizer.nextToken()); 
		}			

		// The series ids are matched as integers with IN. The cast that follows relies on
		// buildSearchFields returning an ExpList; an override returning another ExpNode type would
		// throw ClassCastException.
		PredicateRightValue predicate = new PredicateRightValue("seriesTitleId", null, FieldType.PMM_TITLE, seriesIdsList, LogicalOperator.IN, "integer", false);
		((ExpList) searchFields).addItem(new ExpValue(predicate));
		
		ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

		List<SeriesInfo> seriesInfo = null;
		try {
			
			seriesInfo = service.getSeriesInfos(searchFields);
			
		} catch (Exception e) {
			String msg = "Failed to search for season: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}
		
		return buildResponse(message, seriesInfo);
	}

	private WorkflowMessage buildResponse(WorkflowMessage message, List<SeriesInfo> seriesInfo) {
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		
		/* No result list, so nack the response */
		if (seriesInfo == null) {
			// A null result gives a nack with no values, while an empty list falls through to an
			// ack with empty lists and count 0.
			return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
		} 
		
		/* Else Construct success response*/ 
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

		StringBuffer seriesIds = new StringBuffer();
		StringBuffer seasonIds = new StringBuffer();
		// The reported season count is the number of SeriesInfo records, one per entry in each
		// list.
		int matchingSeriesCount = seriesInfo.size();
		
		//Setup the series and season id lists from the list of results
		for (SeriesInfo ssInfo : seriesInfo) {
			
			String seriesId = ssInfo.seriesDocumentId;
			
			if (seriesIds.length() > 0) {
				seriesIds.append(",");
			}
			// A null id is written as a single space so both lists keep the same length and
			// positions line up: records (101, null) and (101, 55) give "101,101" and " ,55".
			seriesIds.append(seriesId == null ? " " : seriesId);

			String seasonId = ssInfo.seasonAssetId;
			
			if (seasonIds.length() > 0) {
				seasonIds.append(",");
			}
			seasonIds.append(seasonId == null ? " " : seasonId);
		}
		response.putValue(MATCHING_SERIES_IDS, seriesIds.toString());
		response.putValue(MATCHING_SEASON_IDS, seasonIds.toString());
		response.putValue(MATCHING_SEASON_COUNT, String.valueOf(matchingSeriesCount));
		
		return response;
	}

	@Override
	protected void validateRequest(WorkflowMessage message) {
		// validate the parameters in general
		try {
			// seriesIds and the first field slot must both be present; fields 2 to 5 are optional.
			Util.validateRequired(message, new String[]{SERIES_IDS, FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE});
		} catch (Exception e) {
			throw new RuntimeException("SeriesIds and at least 1 search field must be provided.");
		}
		
		// validate SeriesIds parameter in general
		try {
			
			// Each token must parse as a long: "12,abc" raises NumberFormatException and gets the
			// numeric-only message, while any other exception gets the format message.
			StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(message, SERIES_IDS), ","); 
			while (seriesIdsTokenizer.hasMoreTokens()) { 
				String seriesId = seriesIdsTokenizer.nextToken(); 
				Long.parseLong(seriesId);
			}			
			
		}
		catch (NumberFormatException nfe) {			
			throw new RuntimeException("Only numeric values are allowed for seriesIds list");
		}
		catch (Exception e) {			
			throw new RuntimeException("Invalid value for seriesIds, expected format is a comma separated list of numbers representing series ids.");
		}		
	}
}
