/*
 * Removes the site titles of one distribution site found through the Elasticsearch title search.
 * After each deletion, it recomputes the distribution status of the master title the site title
 * was copied from. It runs as a Runnable, asking for one page of results sized by updateSize and
 * handling the rows of that page in order.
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
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DistributionSiteTitleDeleteProcessor implements Runnable {
    private static final Logger logger = Logger.getLogger(DistributionSiteTitleDeleteProcessor.class);
    private int distributionSiteId;
    private int updateSize;
    private ITitleManager titleManager;

    public DistributionSiteTitleDeleteProcessor(int distributionSiteId, int updateSize, ITitleManager titleManager) {
        this.distributionSiteId = distributionSiteId;
        this.updateSize = updateSize;
        this.titleManager = titleManager;
    }

    @Override
    public void run() {
        try {
            final ServiceRegistry registry = ServiceRegistry.getDefault();
            final IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);

            List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
            // Index order matters: id is column 0 and originalId is column 1, the column that
            // updateMasterTitleDistributionStatus reads.
            searchColumns.add(new SearchColumn(null, "id", FieldType.PMM_TITLE, "integer", false));
            searchColumns.add(new SearchColumn(null, "originalId", FieldType.PMM_TITLE, "integer", false));
            SearchParametersBuilder bld = new SearchParametersBuilder();
            bld.setCriteriaMode(CriteriaMode.SITE);
            bld.setSiteId(distributionSiteId);
            bld.setSiteStatus(SiteType.DISTRIBUTION_SITE, null);

            bld.setSearchColumns(searchColumns, distributionSiteId);
            // Only one page, starting at offset 0, is requested, so titles beyond updateSize are
            // not touched by this run.
            bld.setPagingInfo(new PagingInfo(0, updateSize));
            TitleSearchResult searchResults = esService.quickSearch("", bld.build());
            // The total hit count is logged beside updateSize, so a count above updateSize shows
            // that titles remain.
            long searchResultCount = searchResults.getCount();
            logger.debug(new StringBuilder("searchResultCount:").append(searchResultCount).append(" updateSize: ")
                    .append(updateSize).toString());
            for (TitleSearchResult.SearchRow row : searchResults.getRows()) {
                logger.debug("Delete siteTitle in DB: " + row.getId());
                // Deletion comes first. If it throws, the catch below ends the whole run, leaving
                // later rows and this row's master title untouched.
                titleManager.delete(row.getId());
                updateMasterTitleDistributionStatus(row);
            }
        } catch (Exception ex) {
            logger.error("Could not search title", ex);
        }
    }

    private void updateMasterTitleDistributionStatus(TitleSearchResult.SearchRow row) {
        // Column 1 holds the originalId search column
        Title masterTitle = titleManager.get(Long.valueOf(row.getFirstValueAsString(1)));
        try {
            titleManager.updateDistributionStatus(masterTitle);
        } catch (TitleValidationException e) {
            logger.error("Failed to update Title: ", e);
        }
    }
}
