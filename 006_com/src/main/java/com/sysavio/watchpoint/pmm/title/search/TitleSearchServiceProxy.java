/*
 * Stateless EJB facade over the title search service: every method except start and stop gets the
 * registered service through target() and returns its answer unchanged. Results and exceptions,
 * including InvalidSrchException from the quick searches, come straight from that service, because
 * nothing here catches or wraps them. The bean keeps no fields, so no state carries over between
 * calls.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import com.sysavio.watchpoint.pmm.title.TitleServices;

import javax.ejb.Stateless;

/**
 * The title search bean (cms/TitleSearchServiceProxy/local, also cms/TitleSearchService/local):
 * hands each call to the title search service that TitleActivator registered in the service
 * registry when the title services started. Starting and stopping that service stays with the
 * activator.
 */
@Stateless(name = "TitleSearchService")
public class TitleSearchServiceProxy implements ITitleSearchService {

    /**
     * The target is looked up on every call instead of being kept in a field, so each call reaches
     * whichever instance is registered at that moment.
     */
    private static ITitleSearchService target() {
        return TitleServices.registered(TitleSearchService.class, "title search service");
    }

    /**
     * The name reported is the target's own, not one belonging to the bean.
     */
    public String getServiceName() {
        return target().getServiceName();
    }

    /**
     * Left empty, so a start call on the bean has no effect on the shared target service.
     */
    public void start() {
    }

    /**
     * Left empty, so stopping the bean never stops the target that other callers use.
     */
    public void stop() {
    }

    public boolean checkExistenceIncludeAllcopies(ExpNode condition) {
        return target().checkExistenceIncludeAllcopies(condition);
    }

    /**
     * The condition is passed on unchanged; copies are included or excluded by the target, not
     * here.
     */
    public List<Long> getTitleIdsIncludeAllcopies(ExpNode condition) {
        return target().getTitleIdsIncludeAllcopies(condition);
    }

    public List<Title> getTitleCopies(Long masterTitleId) {
        return target().getTitleCopies(masterTitleId);
    }

    public List<Long> getTitleIds(ExpNode condition) {
        return target().getTitleIds(condition);
    }

    /**
     * The FromES variants here and below are forwarded exactly like the other queries; which store
     * answers them is decided by the target.
     */
    public List<Long> getMasterTitleIdsFromES(ExpNode condition) {
        return target().getMasterTitleIdsFromES(condition);
    }

    public List<Title> getTitles(List<Long> titleIds) {
        return target().getTitles(titleIds);
    }

    public List<Title> search(ExpNode condition) {
        return target().search(condition);
    }

    public TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns) {
        return target().getMasterTitleSearchResults(titleIds, searchColumns);
    }

    /**
     * The criteria mode is passed on as given, and null is not replaced with a default here.
     */
    public TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns, CriteriaMode criteriaMode) {
        return target().getTitleSearchResults(titleIds, searchColumns, criteriaMode);
    }

    public TitleSearchResult getSearchResults(TitleFilter filter, List<Long> partnerIds, List<SearchColumn> searchColumns) {
        return target().getSearchResults(filter, partnerIds, searchColumns);
    }

    public long getTitleCount(TitleFilter filter, List<Long> partnerIds) {
        return target().getTitleCount(filter, partnerIds);
    }

    /**
     * This overload takes a criteria tree and returns ids; the one taking a TitleFilter further
     * down returns a TitleSearchResult built from search columns and partner ids.
     */
    public List<Long> getSiteTitleIds(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
        return target().getSiteTitleIds(condition, siteIds, siteType);
    }

    public List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
        return target().getSiteTitleIdsfromES(condition, siteIds, siteType);
    }

    public List<Title> getSiteTitle(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
        return target().getSiteTitle(condition, siteIds, siteType);
    }

    /**
     * Forwarded under the interface's own spelling of the name, so renaming it here would break
     * the interface.
     */
    public List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType) {
        return target().geAllTitlesIds(filter, siteIds, siteType);
    }

    public TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns, Collection<Integer> siteIds, SiteType siteType, List<Long> partnerIds) {
        return target().getSiteTitleIds(filter, searchColumns, siteIds, siteType, partnerIds);
    }

    /**
     * The quick searches declare InvalidSrchException, and it propagates from the target to the
     * caller untouched.
     */
    public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText, TitleFilter filter, List<Long> partnerIds, List<SearchColumn> searchColumns) throws InvalidSrchException {
        return target().getTitlesQuickSearchWithAdditionalFilters(searchText, filter, partnerIds, searchColumns);
    }

    public TitleSearchResult getTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo, SortingInfo sortInfo, List<SearchColumn> searchColumns, CriteriaMode criteriaMode) throws InvalidSrchException {
        return target().getTitlesQuickSearch(searchText, partnerIds, pagingInfo, sortInfo, searchColumns, criteriaMode);
    }

    public List<FileSearchResult> findAssetWithFileName(String filePath, String providerId) {
        return target().findAssetWithFileName(filePath, providerId);
    }

    public List<String> findFieldMatchingCriteria(SearchColumn field, ExpNode criteria) {
        return target().findFieldMatchingCriteria(field, criteria);
    }

    public List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions) {
        return target().getSeriesInfos(seasonConditions);
    }

    public TitleSearchResult getTargetedTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo, SortingInfo sortInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId, Integer siteStatus) throws InvalidSrchException {
        return target().getTargetedTitlesQuickSearch(searchText, partnerIds, pagingInfo, sortInfo, searchColumns, siteType, siteId, siteStatus);
    }

    /**
     * The map is the target's own result; this bean neither copies nor changes it.
     */
    public Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> partnerIds) {
        return target().getCountBySite(filter, partnerIds);
    }

    /**
     * The two-argument form calls the target's two-argument form, so any default criteria mode is
     * chosen there, not here.
     */
    public boolean isSharedFilePathAllcopies(String filePath, Long titleId) {
        return target().isSharedFilePathAllcopies(filePath, titleId);
    }

    /**
     * The three-argument form passes the caller's criteria mode on as it is.
     */
    public boolean isSharedFilePathAllcopies(String filePath, Long titleId, CriteriaMode criteriaMode) {
        return target().isSharedFilePathAllcopies(filePath, titleId, criteriaMode);
    }

}
