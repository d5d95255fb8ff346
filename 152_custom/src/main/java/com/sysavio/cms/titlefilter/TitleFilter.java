/*
 * Bundles a criteria tree with sorting, paging, criteria mode and excluded site ids into one
 * serializable object that the search service methods accept. Only the root node and the paging
 * have has-checks, and both simply test for null.
 */
package com.sysavio.cms.titlefilter;

import java.io.Serializable;
import java.util.List;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;

/**
 * What a title search looks for: the criteria tree, the titles it applies to (master titles
 * unless told otherwise), the sort and page to read, and for site searches the sites whose
 * titles are left out.
 */
public class TitleFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private ExpNode rootNode;
    private SortingInfo sortInfo;
    private PagingInfo pageInfo;
    /**
     * Every constructor leaves this at MASTER. setCriteriaMode can still store null, and the
     * getter then returns it as is.
     */
    private CriteriaMode criteriaMode = CriteriaMode.MASTER;
    /**
     * Typed List<?>, so element types are not checked here. No constructor sets it, so it stays
     * null until setFilterSiteIds is called.
     */
    private List<?> filterSiteIds;

    public TitleFilter() {
    }

    public TitleFilter(ExpNode rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Leaves the criteria mode at MASTER and the site ids null.
     */
    public TitleFilter(ExpNode rootNode, SortingInfo sortInfo, PagingInfo pageInfo) {
        this.rootNode = rootNode;
        this.sortInfo = sortInfo;
        this.pageInfo = pageInfo;
    }

    public ExpNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(ExpNode rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Any non-null root counts as criteria, whatever the tree holds.
     */
    public boolean hasCriteria() {
        return rootNode != null;
    }

    public SortingInfo getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(SortingInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    public PagingInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PagingInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public boolean hasPagingInfo() {
        return pageInfo != null;
    }

    public CriteriaMode getCriteriaMode() {
        return criteriaMode;
    }

    public void setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }

    public List<?> getFilterSiteIds() {
        return filterSiteIds;
    }

    public void setFilterSiteIds(List<?> filterSiteIds) {
        this.filterSiteIds = filterSiteIds;
    }
}
