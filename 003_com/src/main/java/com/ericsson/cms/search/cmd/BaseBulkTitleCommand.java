/*
 * Sends a collection of titles to Elasticsearch in bulk through a BulkProcessor and records which
 * titles failed. The constructor keys each title by its id string, so the item failures reported
 * to the listener's afterBulk can be mapped back to Title objects in failedTitles. A failure of a
 * whole bulk request only logs and clears bulkSuccess. Requests added to bulkProcessor go out when
 * executeBulk flushes and then closes it, so an instance handles one batch.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.Client;

public abstract class BaseBulkTitleCommand implements ElasticSearchConnection.Command {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BaseBulkTitleCommand.class));

    protected String typeName = "_doc";
    /**
     * Keyed by String.valueOf(id), which matches the response id looked up in handleFailedId; for
     * duplicate ids the last title wins.
     */
    protected Map<String, Title> map = new HashMap<String, Title>();
    protected Collection<Title> titles;

    /**
     * Synchronized because listener callbacks can run on several bulk threads at once (up to five
     * concurrent requests).
     */
    protected List<Title> failedTitles = Collections.synchronizedList(new ArrayList<>());
    /**
     * Item-level failures leave this true; only a failed request or a close timeout sets it to
     * false.
     */
    protected boolean bulkSuccess = true;
    protected BulkProcessor bulkProcessor;

    public BaseBulkTitleCommand(Collection<Title> titles, Client client) {
        this.titles = titles;
        for(Title title : titles) {
            map.put(String.valueOf(title.getId()),title);
        }
        // setBulkActions(-1) turns off flushing by action count, so batches are sent on the
        // processor's other triggers or by the explicit flush in executeBulk.
        bulkProcessor = BulkProcessor.builder(
                client, new BulkProcessor.Listener() {
                    @Override
                    public void beforeBulk(long executionId, BulkRequest request) {

                    }

                    @Override
                    public void afterBulk(long executionId, BulkRequest request, BulkResponse bulkResponse) {
                        if (bulkResponse.hasFailures()) {
                            // Called once per completed batch, so failedTitles builds up across
                            // all batches.
                            bulkResponse.forEach(response->{ if (response.isFailed()) BaseBulkTitleCommand.this.handleFailedId(response); });
                        }
                    }

                    @Override
                    public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                        // Reached when a whole request failed, so no item ids are known and
                        // failedTitles is not updated.
                        BaseBulkTitleCommand.this.handleFailure(failure);
                    }
                })
                .setConcurrentRequests(5)
                .setBulkActions(-1)
                .build();


    }


    public List<Title> getFailedTitles() {
        return failedTitles;
    }

    protected void handleFailedId(BulkItemResponse response){
        // An id missing from map adds null to the list.
        failedTitles.add(this.map.get(response.getId()));
        logger.error( new StringBuilder().append( "Could not index title " )
                .append( response.getId() )
                .toString() );

        if ( response.getFailure() != null ){
            logger.error( new StringBuilder()
                    .append( "Failure message: " )
                    .append( response.getFailureMessage() )
                    .toString(), response.getFailure().getCause());
        }

    }

    protected void handleFailure(Throwable failure){
        logger.error( new StringBuilder()
                        .append( "Failed to bulk process titles count:" )
                        .append( titles.size() )
                        .toString(),
                failure );
        this.bulkSuccess = false;

    }

    protected void executeBulk() throws InterruptedException {
        // Sends anything still buffered before waiting for in-flight batches.
        this.bulkProcessor.flush();
        // Waits up to 5 minutes and clears bulkSuccess on timeout, so failedTitles may not
        // yet reflect every batch. The processor is closed afterwards and takes no more requests.
        if (!this.bulkProcessor.awaitClose(5, TimeUnit.MINUTES)) {
            logger.error("Have some requests not being processed");
            this.bulkSuccess = false;
        }
    }

}
