/*
 * Applies the base class's advanced-search filter to the request, fetches no documents and keeps
 * the total hit count. titleCount changes only after a successful run, so after a false return it
 * still holds 0 or an earlier count.
 */
package com.ericsson.cms.search.cmd;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

/** The number of titles matching the criteria (and the selected partners); no rows are fetched. */
public class TitleCountCommand extends AdvancedSearchCommand {

    private long titleCount;

    public TitleCountCommand(ExpNode rootNode, SearchParameters params) {
        super(rootNode, params);
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            addAdvancedSearchFilter(searchRequest);
            // from 0 and size 0 with the source turned off mean the response carries only the
            // total.
            searchRequest.setFrom(0).setSize(0).setFetchSource(false);
            // The call waits at most the connection's read timeout in milliseconds before
            // throwing.
            SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());
            titleCount = resp.getHits().getTotalHits();
            return true;
        } catch (Exception ex) {
            setException(ex);
            return false;
        }
    }

    public long getTitleCount() {
        return titleCount;
    }
}
