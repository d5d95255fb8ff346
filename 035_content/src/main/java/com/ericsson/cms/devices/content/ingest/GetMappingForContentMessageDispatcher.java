/*
 * Looks up a content file by assetPath and providerId, using the IElasticSearchService fetched
 * from the ServiceRegistry. It replies with the match type, the match count and, for a single hit
 * only, that hit's title id and asset id. Unlike the other dispatchers here, generateResponse is
 * not marked transactional.
 */
package com.ericsson.cms.devices.content.ingest;

import com.ericsson.cms.search.FileSearchResult;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetMappingForContentMessageDispatcher extends TitleIngestMessageDispatcher {
	
	// response parameters
	protected static final String MATCH_TYPE = "matchType";
	protected static final String MATCH_COUNT = "matchCount";
	
	public GetMappingForContentMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}
		
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request)
	{
		Util.validateRequired(request, new String[] { "assetPath", "providerId" });

		String assetPath = Util.getStringValueTrimmed(request, "assetPath");
		String providerId = Util.getStringValueTrimmed(request, "providerId");

		try
		{
			// The service is looked up on every request. Any exception from the lookup, the search
			// or the response building is rethrown as a RuntimeException, so no ack is returned.
			IElasticSearchService service = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
			FileSearchResult result = service.fileSearch(assetPath, providerId);
			
			WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
			updateResponseParameters(response, result);

			return response;
			
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	protected void updateResponseParameters(WorkflowMessage response, FileSearchResult searchResult)
	{
		// The match count selects the case. 0 gives NO_MATCH, 1 gives UNIQUE_MATCH with the first
		// title and asset ids, and 3 gives DUPLICATE_MATCHES. In the no-match and duplicate cases
		// both ids stay empty strings.
		String matchType = null; // NO_MATCH | UNIQUE_MATCH | DUPLICATE_MATCHES
		String strTitleId = "";
		String strAssetId = "";

		if (searchResult.count() == 0)
		{
			matchType = "NO_MATCH";
		} else if (searchResult.count() == 1)
		{
			matchType = "UNIQUE_MATCH";
			// Concatenating with "" turns each id into text; a null id becomes the text "null".
			strTitleId = "" + searchResult.getTitleIdList().get(0);
			strAssetId = "" + searchResult.getAssetIdList().get(0);
		} else
		{
			matchType = "DUPLICATE_MATCHES";
		}

		// All four keys are written in every case, so consumers can read titleId and assetId
		// without checking whether they exist first.
		response.putValue(MATCH_TYPE, matchType);
		response.putValue(MATCH_COUNT, "" + searchResult.count());
		response.putValue("titleId", strTitleId);
		response.putValue("assetId", strAssetId);
	}
	
}
