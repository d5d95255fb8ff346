package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import java.util.Date;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filter.Filter;
import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.sum.Sum;
import org.elasticsearch.search.aggregations.metrics.sum.SumAggregationBuilder;

/**
 * The {@link ElasticSearchConnection.Command} will acquire the total duration of titles from ElasticSearch for a date range and
 * optional providerId.
 * 
 *
 */
public class TotalDurationCommand implements ElasticSearchConnection.Command {

    /**
     * Stays 0 if no run succeeded or the response held no sum aggregation.
     */
    private double totalDuration;
    /**
     * Set only by a failed run. A later successful run does not clear it.
     */
    private Exception exception;
    private String providerId;
    private Date startDate;
    private Date endDate;

    /**
     * Construct a new TotalDurationCommand.
     * 
     * @param providerId - The providerId value to match in all titles.
     * @param startDate - The start date in an inclusive date range that is applied as the "createDate" value in
     *            all titles.
     * @param endDate - The end date in an inclusive date range that is applied as the "createDate" value in
     *            all titles.
     */
    public TotalDurationCommand(String providerId, Date startDate, Date endDate) {
        super();
        this.providerId = providerId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * @return the total duration, this value will be meaningless if the run failed
     */
    public double getTotalDuration() {
        return totalDuration;
    }

    /**
     * @return the {@link Exception} thrown
     */
    public Exception getException() {
        return exception;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);

            QueryBuilder filter = createFilter();

            // The names "totalDuration" and "filter" must match the lookups after the response.
            SumAggregationBuilder sumAggregation = AggregationBuilders.sum("totalDuration");
            sumAggregation.field("/PACKAGE/TITLE/durationSec");

            // The filter is applied as an aggregation, not as the query. Only the summed documents
            // are restricted; hits are discarded anyway.
            FilterAggregationBuilder filterAggregation = AggregationBuilders.filter("filter", filter);
            filterAggregation.subAggregation(sumAggregation);

            searchRequest.addAggregation(filterAggregation);

            // Waits at most the connection's read timeout. A timeout throws and run returns false.
            SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());
            Filter rootAgg = (Filter) resp.getAggregations().get("filter");
            if (rootAgg != null){
                Sum sumAgg = (Sum) rootAgg.getAggregations().get("totalDuration");

                if (sumAgg != null){
                    // Assigned only when both aggregations are present. Otherwise the value from
                    // any earlier run is kept.
                    totalDuration = sumAgg.getValue();
                }
            }
            return true;
        } catch (Exception ex) {
            this.exception = ex;
            return false;
        }
    }

    private SearchRequestBuilder createSearchRequest(ElasticSearchConnection esConnection) {
        String indexName = ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.MASTER);

        TransportClient esClient = esConnection.getTransportClient();
        SearchRequestBuilder searchRequest = esClient.prepareSearch(indexName);
        // No source and size 0: only the aggregation result is needed, not the hits.
        searchRequest.setFetchSource(false);
        searchRequest.setSize(0);
        return searchRequest;
    }

    private QueryBuilder createFilter() {
        // Titles without a durationSec field are never counted.
        BoolQueryBuilder filter = QueryBuilders.boolQuery().must(QueryBuilders.existsQuery("/PACKAGE/TITLE/durationSec"));

        if (this.providerId != null) {
            // The provider id is trimmed and lower-cased before the exact term match, e.g. " ABC "
            // is matched as "abc".
            filter.must(QueryBuilders.termQuery("/PACKAGE/Fields/ProviderInfo/Identifier/Id", this.providerId.trim().toLowerCase()));
        }

        // A null date leaves that side of the range open. With both dates null, every createDate
        // matches.
        if (this.startDate != null) {
            filter.must(PredicateBuilderDate.createGreaterThanEqualFilter("createDate", this.startDate));
        }

        if (this.endDate != null) {
            filter.must(PredicateBuilderDate.createLessThanEqualFilter("createDate", this.endDate));
        }

        return filter;
    }
}
