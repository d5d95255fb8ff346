/*
 * Runs a search through the connection's transport client that asks for no hits, and keeps only
 * the total hit count in a new TitleSearchResult. run returns true when the count was read;
 * otherwise it keeps the exception and returns false. searchResult is set only on success and
 * exception only on failure, so callers read getSearchResult after true and getException after
 * false.
 */
package com.ericsson.cms.search.cmd;

import java.util.Set;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilders;

import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;

/**
 * The number of documents of the given indices (all of the cluster when none are given) that
 * match a query string; the result carries the count only.
 */
public class ClusterWideSearchCountCommand implements ElasticSearchConnection.Command {

    private final Set<String> indices;
    private final String query;
    private TitleSearchResult searchResult;
    private Exception exception;

    public ClusterWideSearchCountCommand(Set<String> indices, String query) {
        this.indices = indices;
        this.query = query;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            String[] names = indices == null ? new String[0] : indices.toArray(new String[0]);
            // setSize(0) returns the total without any documents, and actionGet waits at most the
            // connection's read timeout in milliseconds before throwing.
            SearchResponse resp = esConnection.getTransportClient().prepareSearch(names)
                .setQuery(QueryBuilders.queryStringQuery(query)).setSize(0).execute()
                .actionGet(esConnection.getReadTimeoutMs());
            // The result is filled before it is assigned, so a failure leaves searchResult as it
            // was.
            TitleSearchResult result = new TitleSearchResult();
            result.setCount(resp.getHits().getTotalHits());
            searchResult = result;
            return true;
        } catch (Exception ex) {
            exception = ex;
            return false;
        }
    }

    public TitleSearchResult getSearchResult() {
        return searchResult;
    }

    public Exception getException() {
        return exception;
    }
}
