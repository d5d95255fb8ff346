/*
 * Returns every title id and asset id that a file search finds for an asset path and provider id,
 * without classifying the hits. performOperation validates and trims both inputs, then looks up
 * the search service in the default service registry. It runs the search, builds a new ack from
 * the request and fills it. Any exception on that path is rethrown wrapped in a RuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.search.FileSearchResult;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Title Ingest message dispatcher that returns a list of content mappings
 *
 */
public class GetMultipleMappingsForContentMessageDispatcher extends TitleIngestMessageDispatcher
{
    protected static final String TITLE_ID_LIST = "titleIdList";
    protected static final String TITLE_ASSET_ID_LIST = "titleAssetIdList";

    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, WorkflowMessage ack) throws Exception
    {
        Util.validateRequired(message, "assetPath", "providerId");

        String assetPath = Util.getStringValueTrimmed(message, "assetPath");
        String providerId = Util.getStringValueTrimmed(message, "providerId");

        try
        {
            ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
            final IElasticSearchService elasticSearchService =
                    serviceRegistry.lookup(IElasticSearchService.class);

            final FileSearchResult fileSearchResult = elasticSearchService.fileSearch(assetPath, providerId);

            ack = WorkflowMessageFactory.createAckMessage(message);

            updateResponseParameters(ack, fileSearchResult);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);

        }

        return ack;
    }

    /**
     * Both lists are stored exactly as the search result returns them. Unlike the single-mapping
     * dispatcher, this adds no match type or count and does not turn ids into strings, so callers
     * get the full lists even when there are zero hits or several.
     */
    protected void updateResponseParameters(final WorkflowMessage ack, final FileSearchResult searchResult)
    {
        ack.putValue( TITLE_ID_LIST, searchResult.getTitleIdList() );
        ack.putValue( TITLE_ASSET_ID_LIST, searchResult.getAssetIdList());
    }
}
