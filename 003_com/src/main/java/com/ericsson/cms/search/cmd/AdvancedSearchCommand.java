package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.QueryBuilder;

/**
 * a command encapsulating an advanced search
 *
 */
public class AdvancedSearchCommand extends BaseSearchCommand {

	/**
	 * the root node of the advance search tree
	 */
	protected ExpNode rootNode;
	
	/**
	 * fetches only IDs
	 */
	protected boolean fetchIdsOnly = false;

	/**
	 * constructor
	 * @param rootNode  the root node
	 * @param params additional parameters
	 */
	public AdvancedSearchCommand(ExpNode rootNode, SearchParameters params) {
		super(params);
		
		this.rootNode = rootNode;
	}

	/**
	 * setter: fetch IDs only
	 * @param fetchIds flag
	 */
	public void setFetchIdsOnly(boolean fetchIds) {
		this.fetchIdsOnly  = fetchIds;
	}


	/**
	 * checks whether only IDs are fetched
	 * @return  bool
	 */
	protected boolean isFetchIdsOnly() {
		return fetchIdsOnly;
	}
	
	
	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		try {

			// create request
			SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
			
			// add filter
			addAdvancedSearchFilter(searchRequest);
			// perform search
			search(esConnection, searchRequest);
			return true;
		} catch (Exception ex) {
			setException(ex);
			return false;
		}
	}

	/**
	 * add the advanced filter to the query
	 * @param searchRequest
	 */
	protected void addAdvancedSearchFilter(SearchRequestBuilder searchRequest) {
		
		if(fetchIdsOnly) {
			// Source documents are not returned, and search below takes the ID-only path.
			searchRequest.setFetchSource(false);
		}
		
		QueryBuilder rootFilter = null;
		AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(  this.params.getTitleIndexType());
		if(rootNode != null){
			// A positive site ID scopes the filter to that site and its status. Zero or a negative
			// ID builds it unscoped.
			if(params.getSiteId() > 0) {
				rootFilter = query.build( this.rootNode, params.getSiteId(), params.getSiteStatus() );
			} else {
				rootFilter = query.build( this.rootNode  );
			}
		}
		else{
			// With no expression tree, only the site index type gets a filter. For other types
			// rootFilter stays null and is passed on as null.
			if(this.params.getTitleIndexType() == ElasticSearchIndexType.SITE){
				if(params.getSiteId() > 0) {
					rootFilter = query.buildSiteContentSearch( params.getSiteId(), params.getSiteStatus() );
				} else {
					rootFilter = query.buildSiteContentSearch( );
				}
			}
		}
		
		// add partner IDs
		QueryBuilder filter = this.addPartnerIdFilter(rootFilter, params.getPartnerIds());

		
		
		// apply to the request
		logger.debug( new StringBuilder()
						.append( "Advanced search filter: " )
						.append( filter )
						.toString() );
		
		// Without a filter, the request is left with no post filter.
		if (filter != null) {
			// Applied as a post filter, so it narrows the returned hits but not aggregations
			// computed over the query.
			searchRequest.setPostFilter(filter);
		}
	}
	
	/**
	 * performs the given search request and fetches search results
	 * @param esConnection    the elastic search connection to be used 
	 * @param searchRequest the search request
	 */
	@Override
	protected void search(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {

		if (this.fetchIdsOnly) {
			super.searchIds(esConnection, searchRequest );
		} else {
			super.search(esConnection, searchRequest );
		}
	}
	


	


}
