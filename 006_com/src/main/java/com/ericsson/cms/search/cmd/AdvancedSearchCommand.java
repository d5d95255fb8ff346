package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.QueryBuilder;

/**
 * Command to execute an advanced search against ElasticSearch title service.
 */
public class AdvancedSearchCommand extends BaseSearchCommand
{
    /** Root expression node. */
    protected ExpNode rootNode;

    /** Flag to request only a list of ids to be returned. */
    protected boolean fetchIdsOnly = false;

    /**
     * Creates new command object using parameters prepared by caller. The
     * command can only be execute once.
     *
     * @param rootNode Root expression node.
     * @param params Search parameters.
     */
    public AdvancedSearchCommand(ExpNode rootNode, SearchParameters params)
    {
        // The base constructor rejects null params and throws IllegalArgumentException when no
        // index name can be resolved.
        super(params);

        // Save the parameter.
        this.rootNode = rootNode;
    }

    /**
     * Sets flag indicating that only title Ids should be returned.
     *
     * @param b Flag value.
     */
    public void setFetchIdsOnly(boolean b)
    {
        // Must be set before run. It decides whether _source is fetched and which result getter
        // gets filled.
        fetchIdsOnly = b;
    }

    //////////////////////////////////////////////////////////////////////////
    // Query building
    //////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if only title Ids should be returned.
     *
     * @return Flag value.
     */
    protected boolean isFetchIdsOnly()
    {
        return fetchIdsOnly;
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
            // The order is required: index, fields, sort and paging are set first, the filter is
            // added to that request, and only then is the search executed.
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            addAdvancedSearchFilter(searchRequest);
            search(esConnection, searchRequest);
            return (true);
        }
        catch (Exception ex)
        {
            // Errors are not thrown. Callers must check the false return and read getException.
            setException(ex);
            return (false);
        }
    }

    /**
     * Prepares advanced search filter.
     *
     * @param searchRequest Search request builder used to build query.
     */
    protected void addAdvancedSearchFilter(SearchRequestBuilder searchRequest)
    {
        // Only return title Ids for optimization.
        if (fetchIdsOnly)
            searchRequest.setFetchSource(false);

        // Build the advanced search filter based on root node.
        QueryBuilder rootFilter = null;
        // With no root node only the partner filter can apply. With neither, no filter is set and
        // every document in the index matches.
        if (rootNode != null)
        {
            AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());
            rootFilter = query.build(rootNode);
        }

        // Apply partner Id filter.
        QueryBuilder filter = addPartnerIdFilter(rootFilter,
                                                 params.getPartnerIds());
        logger.debug("Advanced search filter: " + filter);
        // A post filter narrows the returned hits but not aggregations computed on the same
        // request.
        if (filter != null)
            searchRequest.setPostFilter(filter);
    }

    /**
     * Executes the search.
     *
     * @param esConnection Connection to ElasticSearch.
     * @param searchRequest Search request.
     */
    @Override
    protected void search(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest)
    {
        // With fetchIdsOnly, results go only to getSearchResultIds and getSearchResult stays null.
        // Otherwise the reverse holds.
        if (fetchIdsOnly)
            super.searchIds(esConnection, searchRequest);
        else
            super.search(esConnection, searchRequest);
    }
}
