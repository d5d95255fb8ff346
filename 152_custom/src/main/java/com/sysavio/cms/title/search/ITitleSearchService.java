/*
 * Declares the title search operations as a workflow Service. They fall into three groups: methods
 * that return title ids, methods that load Title entities, and methods that build
 * TitleSearchResult rows for given search columns. Criteria come either as a bare ExpNode tree or
 * inside a TitleFilter, which also carries sort, paging and criteria mode. Partner ids narrow
 * several of the searches. Site variants take site ids and a SiteType, and the quick searches
 * declare InvalidSrchException for searches that cannot be run.
 */
package com.sysavio.cms.title.search;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

/**
 * Title search over the database and the search index: title ids, titles and result rows for
 * criteria, quick searches, site title searches and file searches.
 */
public interface ITitleSearchService extends Service {

    /**
     * Returns a boolean rather than ids, for callers that only need to know whether the condition
     * matches anything.
     */
    boolean checkExistenceIncludeAllcopies(ExpNode condition);

    List<Long> getTitleIdsIncludeAllcopies(ExpNode condition);

    List<Title> getTitleCopies(Long masterTitleId);

    List<Long> getTitleIds(ExpNode condition);

    List<Long> getMasterTitleIdsFromES(ExpNode condition);

    List<Title> getTitles(List<Long> titleIds);

    List<Title> search(ExpNode condition);

    /**
     * Unlike getTitleSearchResults below, takes no CriteriaMode.
     */
    TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns);

    TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns,
        CriteriaMode criteriaMode);

    TitleSearchResult getSearchResults(TitleFilter filter, List<Long> partnerIds, List<SearchColumn> searchColumns);

    long getTitleCount(TitleFilter filter, List<Long> partnerIds);

    List<Long> getSiteTitleIds(ExpNode condition, Collection<Integer> siteIds, SiteType siteType);

    List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType);

    List<Title> getSiteTitle(ExpNode condition, Collection<Integer> siteIds, SiteType siteType);

    List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType);

    /**
     * Overloads the id-returning getSiteTitleIds but returns result rows. It takes its criteria
     * from a TitleFilter and adds partner ids.
     */
    TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns,
        Collection<Integer> siteIds, SiteType siteType, List<Long> partnerIds);

    TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText, TitleFilter filter,
        List<Long> partnerIds, List<SearchColumn> searchColumns) throws InvalidSrchException;

    /**
     * Paging and sorting are passed as separate arguments here, while
     * getTitlesQuickSearchWithAdditionalFilters takes them inside its TitleFilter.
     */
    TitleSearchResult getTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo,
        SortingInfo sortInfo, List<SearchColumn> searchColumns, CriteriaMode criteriaMode)
        throws InvalidSrchException;

    List<FileSearchResult> findAssetWithFileName(String filePath, String providerId);

    List<String> findFieldMatchingCriteria(SearchColumn field, ExpNode criteria);

    List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions);

    /**
     * Adds a SiteType, one site id and a site status to the quick search's arguments.
     */
    TitleSearchResult getTargetedTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo,
        SortingInfo sortInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId,
        Integer siteStatus) throws InvalidSrchException;

    Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> partnerIds);

    boolean isSharedFilePathAllcopies(String filePath, Long titleId);

    /**
     * The overload above takes no CriteriaMode and leaves the choice of mode to the
     * implementation.
     */
    boolean isSharedFilePathAllcopies(String filePath, Long titleId, CriteriaMode criteriaMode);
}
