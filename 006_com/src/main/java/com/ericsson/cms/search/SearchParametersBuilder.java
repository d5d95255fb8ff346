package com.ericsson.cms.search;

import java.util.List;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;

/**
 * Turns the UI's search settings (paging, sorting, result columns, criteria mode, partners, site)
 * into {@link SearchParameters}. Settings that are not given (null) are left at the defaults.
 */
public class SearchParametersBuilder {

    private final SearchParameters params = new SearchParameters();

    public void setPagingInfo(PagingInfo pagingInfo) {
        if (pagingInfo != null) {
            params.setPageFrom(pagingInfo.getStartIndex());
            params.setPageSize(pagingInfo.getMaxRecordCount());
        }
    }

    /** A metadata sort is on the field of its asset type; other sorts are on the name as given. */
    public void setSortingInfo(SortingInfo sortInfo) {
        if (sortInfo != null) {
            String key = sortInfo.isMetaDataSort()
                    ? ElasticSearchUtil.createElasticSearchKey(sortInfo.getAssetType(), sortInfo.getSortItemName())
                    : sortInfo.getSortItemName();
            params.setSortField(key);
            params.setAscSortOrder(sortInfo.getOrder() != SortOrder.DESCENDING);
        }
    }

    public void setSearchColumns(List<SearchColumn> searchColumns) {
        if (searchColumns != null) {
            params.setFields(ElasticSearchUtil.buildFieldKeys(searchColumns));
        }
    }

    /** Site-level status columns read the status of the given site. */
    public void setSearchColumns(List<SearchColumn> searchColumns, int siteId) {
        if (searchColumns != null) {
            params.setFields(ElasticSearchUtil.buildFieldKeys(searchColumns, siteId));
        }
    }

    /** Master titles and episodes are in the master index; series and site titles in their own. */
    public void setCriteriaMode(CriteriaMode criteriaMode) {
        if (criteriaMode == null) {
            return;
        }
        switch (criteriaMode) {
            case SITE:
                params.setTitleIndexType(ElasticSearchIndexType.SITE);
                break;
            case SERIES:
                params.setTitleIndexType(ElasticSearchIndexType.SERIES);
                break;
            default:
                params.setTitleIndexType(ElasticSearchIndexType.MASTER);
                break;
        }
    }

    public void setPartnerIds(List<Long> partnerIds) {
        if (partnerIds == null) {
            params.setPartnerIds(null);
            return;
        }
        long[] ids = new long[partnerIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = partnerIds.get(i);
        }
        params.setPartnerIds(ids);
    }

    public void setSearchFiledNames(List<String> searchFieldNames) {
        params.setSearchFieldNames(searchFieldNames);
    }

    public void setSiteId(Integer siteId) {
        if (siteId != null) {
            params.setSiteId(siteId.intValue());
        }
    }

    public void setSiteStatus(SiteType siteType, Integer siteStatus) {
        params.setSiteType(siteType);
        params.setSiteStatus(siteStatus);
    }

    public SearchParameters build() {
        return params;
    }
}
