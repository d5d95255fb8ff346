/*
 * Batches Elasticsearch title writes and keeps a failed-titles table in step with each batch's
 * outcome. Subclasses call save, which queues the request and its BulkSaveTitleCacheItem once the
 * current transaction commits. The shared BulkProcessor sends batches on its own schedule, and the
 * listener deduplicates each batch before it is sent. After a batch, items that were written have
 * their matching row deleted from mdm_elastic_search_failed_titles, and items that failed are
 * recorded again through IElasticSearchService. The class also offers subclasses helpers to
 * resolve index names, read a title back with its version, and look up the search service.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.neptune.es.CmsTransportClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.unit.TimeValue;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

public abstract class BulkSaveTitleBase {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BulkSaveTitleBase.class));

    /**
     * Shared by every save on this instance; batches are sent from its own flush schedule, not
     * from save.
     */
    private final BulkProcessor processor;

    protected final CmsTransportClient client = ElasticSearchConnection.getInstance().getClient();

    protected static final String TYPE_NAME = "_doc";
    private final String className;

    protected ElasticSearchIndexType indexType;

    private static final String DELETE_SQL = "delete from mdm_elastic_search_failed_titles where title_id=:titleId and lastmodified=:lastmodified";

    protected IElasticSearchService elasticSearchService;

    public BulkSaveTitleBase() {
        int bulkPeriod = client.getSettings().getBulkPeriodSec();
        // A batch is sent every bulkPeriod seconds or once 10 MB have built up; bulkActions -1
        // turns off the count-based trigger, and up to 5 batches may be in flight while new
        // requests accumulate.
        this.processor = BulkProcessor.builder(client.getTransportClient(), createListener())
                .setFlushInterval(TimeValue.timeValueSeconds(bulkPeriod))
                .setBulkSize(new ByteSizeValue(10, ByteSizeUnit.MB)).setConcurrentRequests(5).setBulkActions(-1)
                .build();
        className = this.getClass().getSimpleName();
    }

    private BulkProcessor.Listener createListener() {
        return new BulkProcessor.Listener() {
            @Override
            public void beforeBulk(long executionId, BulkRequest request) {
                // Runs before sending, so a title saved several times within one flush window is
                // written only once.
                deduplicate(request);
                logger.info(
                        String.format("%s start to bulk save titles %s", className, request.payloads()));
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
                handleAfterBulkSuccess(request, response);
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                handleAfterBulkFailed(request, failure);
            }
        };
    }

    private void handleAfterBulkSuccess(BulkRequest request, BulkResponse response) {
        List<BulkSaveTitleCacheItem> items = request.payloads().stream()
                .map(o -> (BulkSaveTitleCacheItem) o)
                .collect(Collectors.toList());
        // Response items come back in request order, so index i in responseItems pairs with
        // payload i; deduplicate keeps requests and payloads aligned, which this pairing depends
        // on.
        if (response.hasFailures()) {
            List<BulkSaveTitleCacheItem> successItems = new ArrayList<>();
            List<BulkSaveTitleCacheItem> failedItems = new ArrayList<>();
            BulkItemResponse[] responseItems = response.getItems();
            for (int i = 0; i < responseItems.length; i++) {
                BulkItemResponse responseItem = responseItems[i];
                if (responseItem.isFailed()) {
                    logger.error(String.format(
                            "%s fail to save title %s to es, error message: %s. ready to remove title %s lastModifiedTime %s from rsync table",
                            className,
                            responseItem.getId(), responseItem.getFailureMessage(),
                            items.get(i).getTitleId(), items.get(i).getLastModified()));
                    failedItems.add(items.get(i));
                } else {
                    successItems.add(items.get(i));
                }
            }
            // Written items are cleared from the failed table; failed ones are recorded again so
            // they can be retried.
            deleteTitleId(successItems);
            updateTitleLastModified(failedItems);
        } else {
            deleteTitleId(items);
        }
    }

    /**
     * The whole batch failed, for example when the cluster could not be reached, so every item is
     * recorded as failed.
     */
    private void handleAfterBulkFailed(BulkRequest request, Throwable failure) {
        List<BulkSaveTitleCacheItem> items = request.payloads().stream()
                .map(o -> (BulkSaveTitleCacheItem) o)
                .collect(Collectors.toList());
        logger.error(String.format("%s fail to save titles %s to es, error message: %s", className, items,
                failure.getMessage()), failure);
        updateTitleLastModified(items);
    }

    private void deleteTitleId(List<BulkSaveTitleCacheItem> items) {
        for (BulkSaveTitleCacheItem item : items) {
            // A season item carries its series id, and the row is keyed by the series: seriesId 42
            // with titleId 7 deletes the row for 42.
            long titleId = item.getSeriesId() == null ? item.getTitleId() : item.getSeriesId();
            // The delete only matches rows with the same lastModified, so a row written for a
            // newer change of the same title stays in the table.
            int result = deleteTitleFromFailedTable(titleId, item.getLastModified());
            if (result > 0) {
                logger.info(String.format("%s deleted title %s with lastModifiedTime %s from rsync table", className,
                        titleId, item.getLastModified()));
            }
        }
    }

    private void updateTitleLastModified(List<BulkSaveTitleCacheItem> items) {
        for (BulkSaveTitleCacheItem item : items) {
            long titleId = item.getSeriesId() == null ? item.getTitleId() : item.getSeriesId();
            try {
                // Exceptions are logged per item, so one failure does not stop the remaining items
                // from being recorded.
                getElasticSearchService().saveFailedTitleId(item.getIndexType(), titleId);
                logger.info(String.format("%s updated title %s lastModifiedTime %s from rsync table", className,
                        titleId, item.getLastModified()));
            } catch (Exception e) {
                logger.error(String.format("%s fail to update title %s lastModifiedTime %s from rsync table",
                        className, titleId, item.getLastModified()), e);
            }
        }
    }

    @Transactional
    private int deleteTitleFromFailedTable(long titleId, long lastModified) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            NativeQuery<Object> query = session.createNativeQuery(DELETE_SQL);
            query.setParameter("titleId", titleId);
            query.setParameter("lastmodified", lastModified);
            return query.executeUpdate();
        } catch (Exception e) {
            logger.error(String.format(
                    "%s fail to delete title %s with lastModifiedTime %s from rsync table",
                    className, titleId, lastModified), e);
        }
        return 0;
    }

    /**
     * The request reaches the processor only when the surrounding transaction commits, so nothing
     * is indexed for work that is rolled back; the callback key is built from the title id.
     */
    public void save(DocWriteRequest<?> request, BulkSaveTitleCacheItem item) {
        TransactionalRegister.getInstance()
                .registerCommitCallback("saveTitle_" + item.getTitleId(), t -> {
                    logger.info(
                            String.format("%s add title %s with lastModifiedTime %s to bulk", className,
                                    item.getSeriesId() == null ? item.getTitleId()
                                            : item.getSeriesId() + " for season " + item.getTitleId(),
                                    item.getLastModified()));
                    processor.add(request, item);
                });
    }

    // Keeps only the last request (and its payload) for each document id
    protected void deduplicate(BulkRequest request) {
        List<DocWriteRequest> requests = request.requests();
        List<Object> payloads = request.payloads();
        int size = requests.size();
        Set<String> uniqueIdSet = new HashSet<>(size);
        List<DocWriteRequest> uniqueList = new ArrayList<>(size);
        List<Object> payloadList = new ArrayList<>(size);
        // Walks from the end so the last request for each id is the one kept. With ids A1, B, A2
        // the result is A2, B: the kept requests end up in reverse order, and each payload stays
        // at the same position as its request.
        for (int i = size - 1; i >= 0; i--) {
            String id = requests.get(i).id();
            if (!uniqueIdSet.contains(id)) {
                uniqueList.add(requests.get(i));
                payloadList.add(payloads.get(i));
                uniqueIdSet.add(id);
            }
        }
        // Replaces the contents of the request's own lists rather than the lists themselves, so
        // the BulkRequest the processor sends carries the deduplicated set.
        request.requests().clear();
        request.requests().addAll(uniqueList);
        request.payloads().clear();
        request.payloads().addAll(payloadList);
    }

    /**
     * Uses the indexType field, which this class never assigns.
     */
    protected String getIndexName() {
        return getIndexName(indexType);
    }

    protected TransportClient getEsClient() {
        return client.getTransportClient();
    }

    protected String getIndexName(ElasticSearchIndexType indexType) {
        final String indexName = ElasticSearchUtil.getElasticSearchIndexName(indexType);

        // An index type with no configured name stops the operation here rather than sending a
        // request with a null index.
        if (indexName == null) {
            final String str = "Could not determine ElasticSearch title index name";
            throw new IllegalArgumentException(str);
        }
        return indexName;
    }

    protected ResponseTitle getEsTitle(ElasticSearchIndexType indexType, Long titleId, String[] fetchSources) {
        long times = System.currentTimeMillis();
        GetRequestBuilder request = client.getTransportClient()
                .prepareGet(getIndexName(indexType), TYPE_NAME, titleId.toString());
        // A null fetchSources reads only metadata such as the version, with no document source.
        if (fetchSources == null) {
            request.setFetchSource(false);
        } else {
            request.setFetchSource(fetchSources, null);
        }
        // Blocks for at most the configured read timeout.
        GetResponse response = request.execute().actionGet(client.getSettings().getReadTimeoutMs());
        logger.info(
                new StringBuilder(className).append(" search title for save cost:")
                        .append((System.currentTimeMillis() - times)).append(", titleId: ").append(titleId)
                        .append(", version: ").append(response.getVersion())
                        .toString());
        return new ResponseTitle(response, response.getSourceAsMap());
    }

    protected IElasticSearchService getElasticSearchService() {
        // Looked up on first use and cached; if the lookup gives null, the next call looks it up
        // again.
        if (elasticSearchService == null) {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            elasticSearchService = registry.lookup(IElasticSearchService.class);
        }
        return elasticSearchService;
    }

    /**
     * What a get returned. The version identifies what was read (Elasticsearch 5 has no primary
     * term or sequence number on a get), for use as the version of a later conditional write.
     */
    protected static class ResponseTitle {
        /**
         * Copied from the get response when the object is constructed.
         */
        final long version;
        final Map<String, Object> source;

        public ResponseTitle(GetResponse response, Map<String, Object> source) {
            this.version = response.getVersion();
            this.source = source;
        }
    }
}
