/*
 * Deletes, in one pass, the site titles that the search index holds for one distribution site, and
 * refreshes the status of each one's master title. run looks up the search service in the default
 * service registry and asks for the id and originalId columns of the site's titles. For each
 * returned row it deletes the title by id, then has the site manager recompute the master's
 * aggregated status from originalId. Any exception ends the pass and is only logged, and rows
 * already handled stay deleted.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This class is to delete distribution site titles.
 *
 */
public class DistributionSiteTitleDeleteProcessor implements Runnable {
	private static final Logger logger = Logger.getLogger(DistributionSiteTitleDeleteProcessor.class);
	
	private int distributionSiteId;
	private int updateSize;
	private ITitleManager titleManager;
	private ISiteManager siteManager;
	
	public DistributionSiteTitleDeleteProcessor(int distributionSiteId, int updateSize, ITitleManager titleManager,
			ISiteManager siteManager){
		this.distributionSiteId = distributionSiteId;
		this.updateSize = updateSize;
		this.titleManager = titleManager;
		this.siteManager = siteManager;
	}

	@Override
	public void run() {
		
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
		    
		    List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
			// Column order matters here: originalId must stay second, because the master id is
			// read from column index 1 of each row.
			searchColumns.add(new SearchColumn(null, "id", FieldType.PMM_TITLE, "integer", false));
			searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
	    	
			SearchParametersBuilder bld = new SearchParametersBuilder();
	    	bld.setCriteriaMode(CriteriaMode.SITE);
	    	bld.setSiteId(distributionSiteId);
	    	bld.setSiteStatus(SiteType.DISTRIBUTION_SITE, null);
	    	bld.setSearchColumns(searchColumns, distributionSiteId);
	    	// Only the first page is fetched, so one run handles at most updateSize rows. With
	    	// updateSize 500 and 1200 matches, 500 titles are deleted and the rest are left
	    	// untouched by this run.
	    	bld.setPagingInfo(new PagingInfo(0, updateSize));
	    	
			TitleSearchResult searchResults = esService.quickSearch("", bld.build());

			long searchResultCount = searchResults.getCount();
        	logger.debug("searchResultCount:" + searchResultCount + " updateSize: " + updateSize );
			for (TitleSearchResult.SearchRow row : searchResults.getRows()) {

				logger.debug("Delete siteTitle in DB: " + row.getId());

				// 1.Delete siteTitle
				titleManager.delete(row.getId());
				
				// 2.Update masterTitle's distributionStatus
				updateMasterTitleDistributionStatus(row);
			}
				
		} catch (Exception ex) {
			logger.error("Could not search title", ex);
		}
	}
	
	/**
	 * Update masterTitle's distributionStatus
	 */
	private void updateMasterTitleDistributionStatus(TitleSearchResult.SearchRow row){
		// A null or non-numeric value makes parseLong throw. The catch in run logs that error and
		// stops the remaining rows.
		long masterTitleId = Long.parseLong(row.getFirstValueAsString(1)); // Index 1 is originalId column.
		// The master's status is the aggregate of its site titles, sent to the aggregate handler.
		siteManager.updateAggregatedDistributionStatus(masterTitleId);
	}

}
