package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregations;

/**
 * Advanced search command with aggregation in addition to the filters, to
 * execute an advanced search against ElasticSearch title service.
 * 
 */
public abstract class AggregationSearchCommand extends AdvancedSearchCommand
{

    /**
     * Null until a full search has completed. It also stays null when fetchIdsOnly routes the
     * search to searchIds, which never calls processSearchResult.
     */
    private Aggregations aggregationsResult;
    
    /**
     * Creates new command object using parameters prepared by caller. The
     * command can only be execute once.
     * 
     * @param rootNode Root expression node.
     * @param params Search parameters.
     */
    public AggregationSearchCommand(ExpNode rootNode, SearchParameters params)
    {
        super(rootNode, params);
    }

    /**
     * Processes the search result and stores the aggregation result.
     * 
     * @param resp SearchResponse.
     */
    @Override
    protected void processSearchResult(SearchResponse resp)
    {
        // The base class builds the normal title result first; this only adds the aggregations
        // from the same response.
        super.processSearchResult(resp);
        aggregationsResult = resp.getAggregations();
    }

    /**
     * Run the command.
     * 
     * @param esConnection Connection to ElasticSearch.
     * @return True if the command is successful else return false.
     */
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        try
        {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            addAdvancedSearchFilter(searchRequest);
            // The aggregation must be attached before search executes. A null builder runs the
            // plain filtered search.
            AbstractAggregationBuilder aggregation = getAggregationBuilder();
            if (aggregation != null)
                searchRequest.addAggregation(aggregation);
            search(esConnection, searchRequest);
            return (true);
        }
        catch (Exception ex)
        {
            // Errors are recorded for getException, not thrown.
            setException(ex);
            return (false);
        }
    }

    /**
     * Prepares advanced search filter.
     * 
     * @param searchRequest Search request builder used to build query.
     */
    @Override
    protected void addAdvancedSearchFilter(SearchRequestBuilder searchRequest)
    {
        if (fetchIdsOnly)
            searchRequest.setFetchSource(false);

        QueryBuilder rootFilter = null;
        if (rootNode != null)
        {
            AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());
            rootFilter = query.build(rootNode);
        }

        // Apply partner Id filter.
        QueryBuilder filter = addPartnerIdFilter(rootFilter, params.getPartnerIds());
        logger.debug("Advanced search filter: " + filter);
        // The filter goes into the main query, not a post filter, so aggregations are computed
        // only over matching documents. The match_all clause narrows nothing; the filter clause
        // does.
        if (filter != null)
            searchRequest.setQuery(QueryBuilders.boolQuery().must(QueryBuilders.matchAllQuery())
                                                .must(filter));
    }

    /**
     * Get aggregation result.
     * 
     * @return Aggregations.
     */
    protected Aggregations getAggregationResult()
    {
        return aggregationsResult;
    }
   
    /**
     * Builds the Aggregation Builder.
     * 
     * @return AbstractAggregationBuilder.
     */
    public abstract AbstractAggregationBuilder getAggregationBuilder();
}
