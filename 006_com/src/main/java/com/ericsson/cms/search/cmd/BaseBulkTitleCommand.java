/*
 * Indexes a collection of titles into Elasticsearch through a BulkProcessor and records which ones
 * failed. The constructor keys each title by its id, so per-item failures in a bulk response can
 * be traced back to a Title object. Subclasses queue requests on bulkProcessor and then call
 * executeBulk. Listener callbacks then fill failedTitles or clear bulkSuccess, which callers read
 * afterwards.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.Client;

public abstract class BaseBulkTitleCommand implements ElasticSearchConnection.Command 
{
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BaseBulkTitleCommand.class));

    protected String typeName = "_doc";
    /**
     * Keyed by String.valueOf(id) to match BulkItemResponse.getId(); if two titles share an id,
     * the later one replaces the earlier.
     */
    protected Map<String, Title> map = new HashMap<>();
    protected Collection<Title> titles;
    protected List<Title> failedTitles = new ArrayList<>();
    /**
     * Cleared only when a whole bulk request throws; individual item failures leave it true and go
     * to failedTitles.
     */
    protected boolean bulkSuccess = true;

    protected BulkProcessor bulkProcessor;

    public BaseBulkTitleCommand(Collection<Title> titles, final Client client)
    {
        this.titles = titles;
        for (Title title : titles) {
            map.put(String.valueOf(title.getId()), title);
        }

        // With zero concurrent requests each bulk runs synchronously on the calling thread, so the
        // listener has finished by the time flush returns.
        this.bulkProcessor = BulkProcessor.builder(client, new BulkProcessor.Listener() {
            @Override public void beforeBulk(long executionId, BulkRequest request) { }
            @Override public void afterBulk(long executionId, BulkRequest request, BulkResponse bulkResponse) 
            {
                // Only failed items are looked up; successful ones are ignored.
                if (bulkResponse.hasFailures()) {
                    bulkResponse.forEach(response -> {
                        if (response.isFailed()) {
                            handleFailedId(response);
                        }
                    });
                }
            }

            @Override public void afterBulk(long executionId, BulkRequest request, Throwable failure) 
            {
                handleFailure(failure);
            }
        }).setConcurrentRequests(0).build();
    }

    /**
     * Gets failed indexed titles.
     * @return list of titles that failed to be indexed
     */
    public List<Title> getFailedTitles() 
    {
        return failedTitles;
    }

    /**
     * Adds a failed entry to the list and logs error.
     * @param response BulkItemResponse
     */
    protected void handleFailedId(BulkItemResponse response)
    {
        failedTitles.add(map.get(response.getId()));
        logger.error("Could not index title " + response.getId());
        if (response.getFailure() != null) {
            logger.error("Failure message: " + response.getFailureMessage(), response.getFailure().getCause());
        }
    }

    /**
     * Handles the failure of a whole bulk request.
     * @param failure Throwable
     */
    protected void handleFailure(Throwable failure)
    {
        // The logged count is the size of the whole title collection, not of the failed request.
        logger.error("Failed to bulk index titles " + titles.size(), failure);
        bulkSuccess = false;
    }

    /**
     * Flush and close bulk processor for bulk execution.
     */
    protected void executeBulk()
    {
        // Flushing first sends any queued requests before close shuts the processor down, so a
        // command can execute only once.
        bulkProcessor.flush();
        bulkProcessor.close();
    }
}
