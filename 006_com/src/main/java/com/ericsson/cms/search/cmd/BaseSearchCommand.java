package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Base class for search commands that execute search and return list of titles.
 */
public abstract class BaseSearchCommand implements ElasticSearchConnection.Command
{
    /** Logger instance. */
    protected static Logger logger = Logger.getLogger(BaseSearchCommand.class);

    /** ElasticSearch index name. */
    protected String indexName;

    /** ElasticSearch type name. */
    protected String typeName;

    /** Search parameters. */
    protected SearchParameters params;

    /** Search result set. */
    private TitleSearchResult searchResult;

    /** Search result for a list of ids. If set, overrides searchResult. */
    private List<Long> searchResultIds;

    /** Exception if raised. */
    private Exception exception;

    /**
     * Creates new command object using parameters prepared by caller. The
     * command can only be execute once.
     *
     * @param params Search parameters.
     */
    public BaseSearchCommand(SearchParameters params)
    {
        // Every later step reads params, so null is rejected at construction.
        if (params == null)
            throw (new IllegalArgumentException("SearchParametsrs is null"));

        // Save params and resolve index name.
        this.params = params;
        // Resolved once per command. An unknown index type makes construction fail instead of the
        // search.
        indexName = ElasticSearchUtil.getElasticSearchIndexName(params
            .getTitleIndexType());
        if (indexName == null)
        {
            String str = "Could not determine ElasticSearch title index name";
            throw (new IllegalArgumentException(str));
        }
        typeName = ElasticSearchUtil.getElasticSearchTypeName(
            params.getTitleIndexType());
    }

    /**
     * Returns search result list or null if not requested. The client must call
     * this method to get results of the search.
     *
     * @return Search result or null.
     */
    public TitleSearchResult getSearchResult()
    {
        return (searchResult);
    }

    /**
     * Returns the list of title IDs as a result of the search request or null
     * if not requested. If this value is set, it overrides searchResult. The
     * client must call this method to get the list of IDs of the search.
     *
     * @return List of matching title IDs.
     */
    public List<Long> getSearchResultIds()
    {
        return (searchResultIds);
    }

    /**
     * Returns exception if any.
     *
     * @return Exception.
     */
    public Exception getException()
    {
        return (exception);
    }

    /**
     * Record exception.
     *
     * @param exception Exception instance.
     */
    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    //////////////////////////////////////////////////////////////////////////
    // Query building
    //////////////////////////////////////////////////////////////////////////

    /**
     * Creates ElasticSearch search request to operate on title index.
     *
     * @param esConnection Connection to ElasticSearch.
     * @return Search request builder instance.
     */
    protected SearchRequestBuilder createSearchRequest(
        ElasticSearchConnection esConnection)
    {
        // Set the title index.
        TransportClient esClient = esConnection.getTransportClient();
        SearchRequestBuilder bld = esClient.prepareSearch(new String[]
        { indexName });

        // Specify which fields to return.
        if (params.getFields() != null)
        {
            Set<String> fieldSet = new HashSet<String>();
            for (SearchParameters.FieldInfo field : params.getFields())
            {
                // Duplicate keys are sent once. For fields [a, b, a], only a and b are added.
                if (!fieldSet.contains(field.getKey()))
                {
                    // Add each field only once.
                    bld.addStoredField(field.getKey());
                }
                fieldSet.add(field.getKey());
            }
        }

        // Determine sort order.
        if (params.getSortField() != null)
        {
            FieldSortBuilder sort = SortBuilders.fieldSort(params.getSortField());
            sort.order(
                params.isAscSortOrder() ? SortOrder.ASC : SortOrder.DESC);
            // unmappedType lets a sort on a field missing from the mapping run without a search
            // error.
            sort.unmappedType("keyword");
            bld.addSort(sort);
        }

        // Set paging parameters.
        if (params.getPageSize() > 0)
        {
            // Paging is applied only for a positive page size. Otherwise ElasticSearch's default
            // size is used.
            bld.setFrom(params.getPageFrom());
            bld.setSize(params.getPageSize());
        }
        return (bld);
    }

    /**
     * Executes the search.
     *
     * @param esConnection Connection to ElasticSearch.
     * @param searchRequest Search request.
     */
    protected void search(ElasticSearchConnection esConnection,
        SearchRequestBuilder searchRequest)
    {
        // Execute the query.
        if (searchRequest == null)
            throw (new IllegalArgumentException("SearchRequest is null"));
        // Blocks for up to the read timeout. A timeout or search failure propagates to the
        // caller's run.
        SearchResponse resp = searchRequest.execute().actionGet(esConnection
            .getReadTimeoutMs());

        // Store records retrieved from search.
        processSearchResult(resp);
    }

    /**
     * Processes result of the search.
     *
     * @param resp Search response instance.
     */
    protected void processSearchResult(SearchResponse resp)
    {
        // Construct search result.
        TitleSearchResult result = new TitleSearchResult();
        long totalHits = resp.getHits().totalHits();
        result.setCount(totalHits);
        // Example: from 40, size 10. With 45 total hits, 45 > 50 is false; with 55 hits it is
        // true. With size 0, any hit past from counts as more.
        result.setHasMoreResults(totalHits > params.getPageFrom() + params
            .getPageSize());

        // Store records retrieved from server.
        for (SearchHit hit : resp.getHits().hits())
        {
            TitleSearchResult.SearchRow row = ElasticSearchUtil.createSearchRow(
                params.getFields(), hit);
            result.addRow(row);
        }

        // Return the result.
        searchResult = result;
    }

    /**
     * Executes the search. Set results to the title Ids.
     *
     * @param esConnection Connection to ElasticSearch.
     * @param searchRequest Search request.
     */
    protected void searchIds(ElasticSearchConnection esConnection,
        SearchRequestBuilder searchRequest)
    {
        // Execute the query.
        if (searchRequest == null)
            throw (new IllegalArgumentException("SearchRequest is null"));
        SearchResponse resp = searchRequest.execute().actionGet(esConnection
            .getReadTimeoutMs());

        // Store hits as Ids.
        searchResultIds = new ArrayList<Long>();
        for (SearchHit hit : resp.getHits().hits())
        {
            // Document ids must be numeric strings. Otherwise NumberFormatException propagates.
            long titleId = Long.parseLong(hit.getId());
            searchResultIds.add(titleId);
        }
    }

    /**
     * Adds partner Id filter for a list of selected partners. If the list of
     * partner IDs is empty, returns original root filter.
     *
     * @param rootFilter Root filter instance or null.
     * @param partnerIds Selected partner IDs.
     * @return Query builder instance.
     */
    protected QueryBuilder addPartnerIdFilter(QueryBuilder rootFilter,
        final long[] partnerIds)
    {
        // Build partner Id condition.
        if (partnerIds == null || partnerIds.length == 0)
            return (rootFilter);
        // Matches documents whose partnerId equals any listed id. A bool root gets this clause
        // added in place, so the caller's builder is changed.
        QueryBuilder partnerFilter = QueryBuilders.termsQuery(
            "partnerId", partnerIds);

        // Combine it with other conditions.
        if (rootFilter == null)
        {
            rootFilter = partnerFilter;
        }
        else if (rootFilter instanceof BoolQueryBuilder)
        {
            ((BoolQueryBuilder) rootFilter).must(partnerFilter);
        }
        else
        {
            // Any other root is wrapped in a new bool, so both conditions must match.
            rootFilter = QueryBuilders
                .boolQuery()
                .must(rootFilter)
                .must(partnerFilter);
        }
        return (rootFilter);
    }
}
