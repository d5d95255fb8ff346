/*
 * Refreshes the site statuses held in a SITE index title document. The statuses come from the
 * caller or, when none were given, from GetSiteTitleStatusesWork run on the thread's current
 * Hibernate session. The document is then read, rebuilt by ElasticSearchSiteTitleBuilder, and
 * saved with the version seen on read. Any failure along the way, from the database load to the
 * save, is logged and returns false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.hibernate.Session;

/**
 * Update the site statuses of a site title in Elasticsearch.
 **/
public class UpdateSiteStatusesCommand extends BaseTitleCommand {
    private static Logger logger = Logger.getLogger(UpdateSiteStatusesCommand.class);
    private long titleId;
    /**
     * A null value means the statuses are loaded from the database on the first run.
     */
    private SiteStatusCollection statuses;

    /**
     * Constructor; statuses are read from the database when run.
     **/
    public UpdateSiteStatusesCommand(long titleId) {
        this(titleId, null);
    }

    /**
     * Constructor.
     **/
    public UpdateSiteStatusesCommand(long titleId, SiteStatusCollection statuses) {
        super(ElasticSearchIndexType.SITE);
        this.titleId = titleId;
        this.statuses = statuses;
    }

    /**
     * Run the update site statuses command.
     *
     * @param esConnection Open ES connection
     * @return True if successful, false otherwise
     **/
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();

        try {
            if (statuses == null) {
                GetSiteTitleStatusesWork work = new GetSiteTitleStatusesWork(titleId);
                // Only the current session is used here, with no fallback to opening one. If it
                // cannot be obtained, the exception is caught below and run returns false.
                Session session = HibernateContext.getContext().getCurrentSession();
                session.doWork(work);

                // Stored in the field, so running the same command again reuses these statuses
                // instead of querying again.
                statuses = work.getStatuses();
            }

            //
            //  Read existing title.
            //

            GetRequestBuilder request =
                    client.prepareGet(indexName, typeName, String.valueOf(titleId));
            GetResponse response = request.execute().actionGet(
                    esConnection.getReadTimeoutMs());

            long version = response.getVersion();
            String source = response.getSourceAsString();

            //
            //  Build the updated document and save it against the version that was read.
            //

            ElasticSearchSiteTitleBuilder titleBuilder = new ElasticSearchSiteTitleBuilder();
            // Merges the collected statuses into the existing source. A null result means the
            // document would not change.
            String newSource = titleBuilder.updateTitle(source, statuses);

            if (newSource == null) {
                // No fields changing, so keep version.

                return true;
            }

            IndexRequestBuilder saveRequest =
                    client.prepareIndex(indexName, "title", String.valueOf(titleId));
            saveRequest.setSource(newSource);
            // Pins the save to the version read above. A concurrent write in between makes the
            // save fail, and run then returns false.
            saveRequest.setVersion(version);

            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());

            return true;

        } catch (Exception ex) {
            logger.error("Could not update title " + titleId, ex);
            return false;
        }
    }
}
