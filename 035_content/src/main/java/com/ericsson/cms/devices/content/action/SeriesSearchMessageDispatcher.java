package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.List;

/**
 * Finds series whose fields match the request's search fields. getResponseMessage wraps the base
 * class expression in a TitleFilter in series mode, asks for the first page of at most
 * MAX_RESULT_COUNT rows and requests a single documentId column. The reply is an ack listing those
 * ids under seriesIds with their count, or a nack when the service gives no result.
 */
public class SeriesSearchMessageDispatcher extends SearchBaseMessageDispatcher {
	private static String SERIES_IDS = "seriesIds";
	private static String MATCHING_SERIES_COUNT = "matchingSeriesCount";
	/**
	 * Page size for the single page requested; matches beyond the first 1000 rows are not
	 * returned, and the reported count reflects only the rows returned.
	 */
	private static int MAX_RESULT_COUNT = 1000;
	
	public SeriesSearchMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		TitleFilter filter = new TitleFilter(searchFields);
		filter.setCriteriaMode(CriteriaMode.SERIES);
		filter.setPageInfo(new PagingInfo(0, MAX_RESULT_COUNT));
		// A single column is requested, so each result row's first field is the series documentId
		// that buildResponse reads.
		List<SearchColumn> searchColumns = Arrays.asList(new SearchColumn[]{
				new SearchColumn(null, "documentId", FieldType.PMM_TITLE, "integer", false)
		});
		
		ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
		
		try {
			TitleSearchResult result = service.getSearchResults(filter, null, searchColumns);
			// A null result becomes a null row list, which buildResponse turns into a nack.
			List<SearchRow> seriesRecords = result == null ? null : result.getRows();
			// buildResponse runs inside the try, so an exception while building the reply is also
			// wrapped with the "Failed to search for series" message.
			return buildResponse(message, seriesRecords);
		} catch (Exception e) {
			String msg = "Failed to search for series: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}
	}

	private WorkflowMessage buildResponse(WorkflowMessage message, List<SearchRow> seriesRecords) {
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		if (seriesRecords == null) {
			return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
		} else {
			WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
			
			StringBuffer seriesIds = new StringBuffer();
			int matchingSeriesCount = seriesRecords.size();
			for (SearchRow series : seriesRecords) {
				if (seriesIds.length() > 0) {
					seriesIds.append(",");
				}
				// Field 0 is the documentId column requested above and is appended through its
				// string form, giving for example "301,302".
				seriesIds.append(series.getFields().get(0));
			}
			response.putValue(SERIES_IDS, seriesIds.toString());
			response.putValue(MATCHING_SERIES_COUNT, String.valueOf(matchingSeriesCount));
			return response;
		}
	}

	@Override
	protected void validateRequest(WorkflowMessage message) {
		// validate the parameters in general
		try {
			// Only the first field slot is required; missing parameters give a generic message and
			// the cause is dropped.
			Util.validateRequired(message, new String[]{FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE});
		} catch (Exception e) {
			throw new RuntimeException("At least 1 search field must be provided.");
		}
		
		//validate date parameters
		Util.validateMetadataDateField(message, FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE);
		// The date checks are applied to all five field slots, including slots the request leaves
		// out; what counts as valid is decided by Util.validateMetadataDateField.
		Util.validateMetadataDateField(message, FIELD_2_XPATH, FIELD_2_ASSET_TYPE, FIELD_2_VALUE);
		Util.validateMetadataDateField(message, FIELD_3_XPATH, FIELD_3_ASSET_TYPE, FIELD_3_VALUE);
		Util.validateMetadataDateField(message, FIELD_4_XPATH, FIELD_4_ASSET_TYPE, FIELD_4_VALUE);
		Util.validateMetadataDateField(message, FIELD_5_XPATH, FIELD_5_ASSET_TYPE, FIELD_5_VALUE);
	}
}
