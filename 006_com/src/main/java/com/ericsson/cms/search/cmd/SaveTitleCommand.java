package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Save a title to Elasticsearch.
 **/
public class SaveTitleCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(SaveTitleCommand.class);
    private String strTitleId;
    private XContentBuilder source;

    /**
     * Constructor. Computes the title source up front.
     * @throws Exception if the title source cannot be computed
     **/
    public SaveTitleCommand(ElasticSearchIndexType titleType, Title title, boolean cacheAssetsRequiringFiles) throws Exception {
        super(titleType);
        strTitleId = String.valueOf(title.getId());
        // The source is built here, so a failure reaches the caller as an exception before run is
        // ever called. run only sends it.
        source = SaveTitleUtils.computeTitleSource(title, titleType, cacheAssetsRequiringFiles);
    }

    /**
     * Run the save title command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient esClient = esConnection.getTransportClient();

        try {
            // The title id is the document id. Indexing again replaces the whole document without
            // a version check.
            IndexRequestBuilder bld = esClient.prepareIndex(indexName, typeName, strTitleId);
            bld.setSource(source);

            bld.execute().actionGet(esConnection.getWriteTimeoutMs());
            return true;

        } catch (Exception ex) {
            logger.error("Could not index title " + strTitleId, ex);
            return false;
        }
    }
}
