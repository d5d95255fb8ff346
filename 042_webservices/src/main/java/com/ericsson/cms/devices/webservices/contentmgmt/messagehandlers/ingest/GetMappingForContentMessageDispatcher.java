/*
 * Resolves an asset file path and provider id to a title and asset by running a file search and
 * classifying the number of hits. performOperation validates and trims both inputs, looks up the
 * search service in the default service registry and searches. It then builds a new ack from the
 * request and passes it, with the search result, to updateResponseParameters. That method writes
 * matchType, matchCount, titleId and assetId. Any exception during the lookup, the search or the
 * filling of the ack is wrapped in a RuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.search.FileSearchResult;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Title Ingest message dispatcher that returns a content mapping
 *
 */
public class GetMappingForContentMessageDispatcher extends TitleIngestMessageDispatcher
{
    protected static final String MATCH_TYPE = "matchType";
    protected static final String MATCH_COUNT = "matchCount";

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
     * The ids are filled in only when there is exactly one hit; for zero or several hits, titleId
     * and assetId go out as empty strings, so callers must tell the cases apart by matchType. For
     * example, a count of 3 gives DUPLICATE_MATCHES, a matchCount of "3" and empty ids.
     */
    protected void updateResponseParameters(final WorkflowMessage ack, final FileSearchResult searchResult)
    {
        String matchType = null;
        String strTitleId = "";
        String strAssetId = "";

        if( searchResult.count() == 0 )
        {
            matchType = "NO_MATCH";
        }
        else if ( searchResult.count() == 1 )
        {
            matchType = "UNIQUE_MATCH";
            // The first entry of each list is taken as the matching pair, and the "" + prefix
            // turns each id into a string for the ack.
            strTitleId = "" + searchResult.getTitleIdList().get(0);
            strAssetId = "" + searchResult.getAssetIdList().get(0);
        }
        else
        {
            matchType = "DUPLICATE_MATCHES";
        }

        ack.putValue( MATCH_TYPE, matchType );
        // The count is sent as text, such as "0" or "1", to match the other string values in the
        // ack.
        ack.putValue( MATCH_COUNT, searchResult.count() + "" );

        ack.putValue( "titleId", strTitleId );
        ack.putValue( "assetId", strAssetId );
    }
}
