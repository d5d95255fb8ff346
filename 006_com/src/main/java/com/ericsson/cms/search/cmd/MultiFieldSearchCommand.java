/*
 * Matches the search string against all of the parameters' search fields, narrows the result by
 * partner ids and passes the request to the base class's search. The search fields are checked in
 * the constructor, so an empty list fails there with IllegalArgumentException rather than when the
 * command runs.
 */
package com.ericsson.cms.search.cmd;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilders;

import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

/** Titles in which the search string matches one of the search fields of the parameters. */
public class MultiFieldSearchCommand extends BaseSearchCommand {

    private final String searchString;

    public MultiFieldSearchCommand(String searchString, SearchParameters params) {
        super(params);
        if (params.getSearchFieldNames() == null || params.getSearchFieldNames().isEmpty()) {
            throw new IllegalArgumentException("No search fields given");
        }
        this.searchString = searchString;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            // With Operator.AND and the default multi-match type, every word must occur in the
            // same field: "red car" needs both "red" and "car" in one of the fields.
            MultiMatchQueryBuilder query = QueryBuilders.multiMatchQuery(searchString,
                params.getSearchFieldNames().toArray(new String[0])).operator(Operator.AND);
            searchRequest.setQuery(addPartnerIdFilter(query, params.getPartnerIds()));
            search(esConnection, searchRequest);
            return true;
        } catch (Exception ex) {
            setException(ex);
            return false;
        }
    }
}
