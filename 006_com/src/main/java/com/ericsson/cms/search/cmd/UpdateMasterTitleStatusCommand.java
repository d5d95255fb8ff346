/*
 * Updates the distribution status in a master title document. It reads the document, rewrites its
 * source with ElasticSearchTitleBuilder, and saves it back only if something changed. The save
 * carries the version seen on read, so Elasticsearch rejects it if the document was written in
 * between. That rejection, like any other failure, is logged and reported as false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchTitleBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Update master titles in Elasticsearch.
 **/
public class UpdateMasterTitleStatusCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(UpdateMasterTitleStatusCommand.class);
    private String strTitleId;
    private String strDistStatus;

    /**
     * Constructor.
     **/
    public UpdateMasterTitleStatusCommand(long titleId, String distributionStatus) {
        super(ElasticSearchIndexType.MASTER);
        strTitleId = String.valueOf(titleId);
        strDistStatus = distributionStatus;
    }

    /**
     * Run the update master titles command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();

        try {
            //
            //  Read existing title.
            //

            GetRequestBuilder request = client.prepareGet(indexName, typeName, strTitleId);
            // The read waits up to the read timeout. The later save uses the write timeout.
            GetResponse response = request.execute().actionGet(
                    esConnection.getReadTimeoutMs());

            long version = response.getVersion();
            String oldSource = response.getSourceAsString();

            //
            //  Build the updated document and save it against the version that was read.
            //

            ElasticSearchTitleBuilder titleBuilder = new ElasticSearchTitleBuilder();
            String newSource = titleBuilder.updateTitle(oldSource, strDistStatus);

            // A null from updateTitle means the new status leaves the source unchanged. Returning
            // true here skips the write, so the stored version does not go up.
            if (newSource == null) {
                // No fields changing, so keep version.

                return true;
            }

            IndexRequestBuilder saveRequest =
                    client.prepareIndex(indexName, "title", strTitleId);
            saveRequest.setSource(newSource);
            // Optimistic check: if the stored version is no longer the one read above, the index
            // call fails and run returns false. The other writer's document stays in place.
            saveRequest.setVersion(version);

            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());

            return true;

        } catch (Exception ex) {
            logger.error("Could not update title " + strTitleId, ex);
            return false;
        }
    }
}
