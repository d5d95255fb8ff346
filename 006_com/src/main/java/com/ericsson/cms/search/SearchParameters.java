package com.ericsson.cms.search;

import java.util.List;

import com.sysavio.cms.title.search.entities.SiteType;

/**
 * What an Elasticsearch title search returns and how: the index searched, the fields read from
 * each hit, the sort, the page, the partners the titles must belong to and, for site title
 * searches, the site and site status. Built by {@link SearchParametersBuilder} from the UI's
 * paging/sorting/column settings, or filled directly.
 */
public class SearchParameters {

    private ElasticSearchIndexType titleIndexType = ElasticSearchIndexType.MASTER;
    private List<FieldInfo> fields;
    private List<String> searchFieldNames;
    private String sortField;
    private boolean ascSortOrder = true;
    private int pageFrom;
    private int pageSize;
    private long[] partnerIds;
    private int siteId;
    private SiteType siteType;
    private Integer siteStatus;

    /**
     * A field read from each search hit: its index key and its data type ("string", "date" ...).
     */
    public static class FieldInfo {

        private String key;
        private String dataType;

        public FieldInfo() {
        }

        public FieldInfo(String key, String dataType) {
            this.key = key;
            this.dataType = dataType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }
    }

    public ElasticSearchIndexType getTitleIndexType() {
        return titleIndexType;
    }

    public void setTitleIndexType(ElasticSearchIndexType titleIndexType) {
        this.titleIndexType = titleIndexType;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public List<String> getSearchFieldNames() {
        return searchFieldNames;
    }

    public void setSearchFieldNames(List<String> searchFieldNames) {
        this.searchFieldNames = searchFieldNames;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public boolean isAscSortOrder() {
        return ascSortOrder;
    }

    public void setAscSortOrder(boolean ascSortOrder) {
        this.ascSortOrder = ascSortOrder;
    }

    public int getPageFrom() {
        return pageFrom;
    }

    public void setPageFrom(int pageFrom) {
        this.pageFrom = pageFrom;
    }

    /** 0 (the default) leaves the page size to Elasticsearch. */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The partners the titles must belong to; null or empty for all. */
    public long[] getPartnerIds() {
        return partnerIds;
    }

    public void setPartnerIds(long[] partnerIds) {
        this.partnerIds = partnerIds;
    }

    /** 0 when the search is not limited to one site. */
    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public SiteType getSiteType() {
        return siteType;
    }

    public void setSiteType(SiteType siteType) {
        this.siteType = siteType;
    }

    /** The site status the site titles must have; null for any. */
    public Integer getSiteStatus() {
        return siteStatus;
    }

    public void setSiteStatus(Integer siteStatus) {
        this.siteStatus = siteStatus;
    }
}
