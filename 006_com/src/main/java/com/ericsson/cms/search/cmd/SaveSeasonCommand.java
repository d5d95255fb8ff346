/*
 * Indexes one season as a document built from its title and season asset. The base constructor is
 * given the SEASON index type and "season". The document id is the season's id as a string, so
 * indexing the same season again replaces its earlier document.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSeasonBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Save a season to Elasticsearch.
 **/
public class SaveSeasonCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(SaveSeasonCommand.class);
    private Title title;
    private Asset season;

    /**
     * Constructor.
     **/
    public SaveSeasonCommand(Title title, Asset season) {
        super(ElasticSearchIndexType.SEASON, "season");
        this.title = title;
        this.season = season;
    }

    /**
     * Run the save season command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient esClient = esConnection.getTransportClient();
        String strSeasonId = String.valueOf(season.getId());

        try {
            ElasticSearchSeasonBuilder bld = new ElasticSearchSeasonBuilder();
            // The source is built inside the try, so a failure while building is logged and
            // returned as false, like a failure while indexing.
            XContentBuilder source = bld.createSeason(title, season);

            IndexRequestBuilder request =
                esClient.prepareIndex(this.indexName, this.typeName, strSeasonId);
            request.setSource(source);

            // Blocks up to the connection's write timeout. A timeout or indexing error lands in
            // the catch, is logged with the season id, and becomes false rather than an exception.
            request.execute().actionGet(esConnection.getWriteTimeoutMs());
            return true;

        } catch (Exception ex) {
            logger.error("Could not index season " + strSeasonId, ex);
            return false;
        }
    }
}
