package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.DeleteByQueryAction;
import org.elasticsearch.index.reindex.DeleteByQueryRequestBuilder;

/**
 * Command to delete seasons for series title from ElasticSearch title service.
 */
public class DeleteSeasonsCommand extends BaseTitleCommand
{
    /** Logger instance. */
    protected static Logger logger = Logger.getLogger(DeleteSeasonsCommand.class);

    private long seriesTitleId;
    
    /**
     * Creates new command object using parameters prepared by caller. The
     * command can only be execute once.
     *
     * @param seriesTitleId ID of series title.
     */
    public DeleteSeasonsCommand(long seriesTitleId)
    {
        // Uses the SEASON index with the type name given explicitly.
        super(ElasticSearchIndexType.SEASON, "season");
        this.seriesTitleId = seriesTitleId;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        try
        {
            // Delete all series title seasons from title index.
            TransportClient client = esConnection.getTransportClient();
            DeleteByQueryRequestBuilder deleteRequest = DeleteByQueryAction.INSTANCE
                .newRequestBuilder(client).source(indexName).filter(QueryBuilders.termQuery(
                                   "seriesTitleId", seriesTitleId));
            // The response is not inspected, so true means only that the request finished within
            // the write timeout.
            deleteRequest.execute().actionGet(esConnection.getWriteTimeoutMs());
            return (true);
        }
        catch (Exception ex)
        {
            // Any failure, including a timeout, is logged and reported as false, not rethrown.
            logger.error("Could not delete seasons of series title with id = " +
                         seriesTitleId, ex);
            return (false);
        }
    }
}
