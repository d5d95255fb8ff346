package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Command to delete title document from ElasticSearch title service.
 */
public class DeleteTitleCommand extends BaseTitleCommand
{
    /** Logger instance. */
    private static Logger logger = Logger.getLogger(DeleteTitleCommand.class);

    /** String representation of title ID. */
    private String strTitleId;

    /**
     * Creates new command object using parameters prepared by caller. The
     * command can only be execute once.
     *
     * @param indexType ElasticSearch index type.
     * @param titleId   Title ID.
     */
    public DeleteTitleCommand(ElasticSearchIndexType indexType, long titleId)
    {
        super(indexType);
        // ElasticSearch document ids are strings, so the id is converted once here.
        strTitleId = String.valueOf(titleId);
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        TransportClient esClient = esConnection.getTransportClient();
        try
        {
            // Delete the title from title index.
            DeleteRequestBuilder bld;
            // The type is always "title". Only the index name follows indexType.
            bld = esClient.prepareDelete(indexName,
                                         "title",
                                         strTitleId);
            // The response is not inspected. True means the request completed within the write
            // timeout.
            bld.execute().actionGet(esConnection.getWriteTimeoutMs());
            return (true);
        }
        catch (Exception ex)
        {
            // Any failure, including a timeout, is logged and returned as false.
            logger.error("Could not delete title " + strTitleId, ex);
            return (false);
        }
    }
}
