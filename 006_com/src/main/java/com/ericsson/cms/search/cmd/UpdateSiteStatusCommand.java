package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Update the site status of a site title in Elasticsearch.
 **/
public class UpdateSiteStatusCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(UpdateSiteStatusCommand.class);
    private String strTitleId;
    private UpdateSiteStatusInfo siteInfo;

    /**
     * Constructor.
     **/
    public UpdateSiteStatusCommand(long titleId, UpdateSiteStatusInfo siteInfo) {
        // Runs the one-argument constructor first, then fixes the title id.
        this(siteInfo);
        strTitleId = String.valueOf(titleId);
    }

    /**
     * Constructor without a title id; set it with setTitleId.
     **/
    public UpdateSiteStatusCommand(UpdateSiteStatusInfo siteInfo) {
        // strTitleId stays unset here. It must be given through setTitleId before run, because
        // both requests use it as the document id.
        super(ElasticSearchIndexType.SITE);
        this.siteInfo = siteInfo;
    }

    /**
     * Update title id.
     */
    public void setTitleId(long titleId) {
        // Lets one instance be reused across titles. Each call replaces the id used by the next
        // run.
        strTitleId = String.valueOf(titleId);
    }

    /**
     * Run the update site status command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();

        logger.debug("::::::::::::::::::UpdateSiteStatusCommand started");

        try {
            //
            //  Read existing title.
            //

            GetRequestBuilder request = client.prepareGet(indexName, typeName, strTitleId);
            // The read is bounded by the read timeout, the save by the write timeout.
            GetResponse response = request.execute().actionGet(
                    esConnection.getReadTimeoutMs());

            // The save is conditional on this version. A concurrent change between read and write
            // makes Elasticsearch reject it, and the command returns false.
            long version = response.getVersion();
            String oldSource = response.getSourceAsString();

            //
            //  Build the updated document and save it against the version that was read.
            //

            ElasticSearchSiteTitleBuilder titleBuilder = new ElasticSearchSiteTitleBuilder();
            String newSource = titleBuilder.updateTitle(oldSource, siteInfo);

            // null means the site info changes nothing. No write is made, so the version stays as
            // read.
            if (newSource == null) {
                // No fields changing, so keep version.

                return true;
            }

            IndexRequestBuilder saveRequest =
                    client.prepareIndex(indexName, "title", strTitleId);
            saveRequest.setSource(newSource);
            saveRequest.setVersion(version);

            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());

            logger.debug("::::::::::::::::::UpdateSiteStatusCommand completed");
            return true;

        } catch (Exception ex) {
            // Version conflicts, timeouts and builder errors all end here, are logged and become
            // false.
            logger.error("Could not update title " + strTitleId, ex);
            return false;
        }
    }
}
