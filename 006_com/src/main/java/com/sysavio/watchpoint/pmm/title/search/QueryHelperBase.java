package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SQL parts the title search queries share: the joins of a title (alias T) onto its metadata
 * document (mdm), its content class (cc, cct) and its site copy row (dst); the criteria mode; the
 * result columns and their order; and the conditions of a criteria tree, on title columns
 * ({@link #tsqb}), site copy columns ({@link #ssqb}) or metadata fields. Values are written as
 * literals (numbers checked, text quoted) because the queries are handed on as text.
 */
public abstract class QueryHelperBase {

    protected ConditionBuilderFactory conditionBuilderFactory;
    protected AssetSearchQueryBuilder assetSearchQueryBuilder;

    /** Conditions on the title's own columns (PMM_TITLE). */
    protected final ColumnConditionBuilder tsqb = new ColumnConditionBuilder(null);
    /** Conditions on the site copy row of a title (sites' site title tables). */
    protected final ColumnConditionBuilder ssqb;

    protected QueryHelperBase() {
        Map<String, String> siteColumns = new HashMap<String, String>();
        siteColumns.put("id", "siteid");
        siteColumns.put("distributionSite", "siteid");
        siteColumns.put("trackingSite", "siteid");
        siteColumns.put("status", "status");
        siteColumns.put("statusUpdatedTime", "status_updated_time");
        siteColumns.put("masterTitleId", "master_title_id");
        ssqb = new ColumnConditionBuilder(siteColumns);
    }

    public void setConditionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
        this.conditionBuilderFactory = conditionBuilderFactory;
    }

    public void setAssetSearchQueryBuilder(AssetSearchQueryBuilder assetSearchQueryBuilder) {
        this.assetSearchQueryBuilder = assetSearchQueryBuilder;
    }

    /**
     * Fills the select lists (inner: expression AS scN; outer: scN) of the result columns other
     * than the id, and the ORDER BY of the sort (by id when there is none).
     */
    protected void populateResultFieldJoins(List<SearchColumn> searchColumns, StringBuilder scJoins,
        StringBuilder scFieldsInner, StringBuilder scFieldsOuter, StringBuilder orderBy, SortingInfo sortInfo) {
        int n = 0;
        for (SearchColumn sc : searchColumns) {
            if ("id".equals(sc.getFieldName())) {
                continue;
            }
            if (n > 0) {
                scFieldsInner.append(", ");
                scFieldsOuter.append(", ");
            }
            scFieldsInner.append(columnExpression(sc.getFieldType(), sc.getSectionType(), sc.getFieldName()))
                .append(" AS sc").append(n);
            scFieldsOuter.append("sc").append(n);
            n++;
        }
        orderBy.append("ORDER BY ");
        if (sortInfo != null && sortInfo.getSortItemName() != null) {
            FieldType type = sortInfo.getFieldType() == null ? FieldType.PMM_TITLE : sortInfo.getFieldType();
            orderBy.append(columnExpression(type, sortInfo.getAssetType(), sortInfo.getSortItemName()));
            orderBy.append(sortInfo.getOrder() == SortOrder.DESCENDING ? " DESC" : " ASC");
            orderBy.append(", ");
        }
        orderBy.append("T.").append(titleColumn("id"));
    }

    /** The row number column (RNUM) the paging wrapper filters on, numbered in the given order. */
    protected String getRowNumWOrderBy(String orderBy) {
        return ", row_number() over(" + orderBy + ") RNUM ";
    }

    protected void joinOntoMdm(StringBuffer query, boolean joinOntoSite) {
        query.append(" LEFT JOIN MDM_METADATA ").append(AssetSearchQueryBuilder.METADATA_ALIAS)
            .append(" ON ").append(AssetSearchQueryBuilder.METADATA_ALIAS).append(".document_id = T.")
            .append(titleColumn("documentId"));
    }

    protected void joinToContentClass(StringBuffer query) {
        query.append(" LEFT JOIN PMM_CONTENT_CLASS cc ON cc.ID = T.").append(titleColumn("contentClassId"));
        query.append(" LEFT JOIN PMM_CONTENT_CLASS_TYPE cct ON cct.ID = cc.CONTENTCLASSTYPEID");
    }

    protected void joinOntoSite(StringBuffer query, SiteType siteType) {
        String table = siteType == SiteType.TRACKING_SITE ? "SITES_TRACKSITETITLE" : "SITES_DISTSITETITLE";
        query.append(" LEFT JOIN ").append(table).append(" dst ON dst.titleid = T.").append(titleColumn("id"));
    }

    /**
     * Masters and episodes are originals of a content class that is no title group, series
     * originals of a title group class, site titles copies.
     */
    protected void addCriteriaMode(CriteriaMode mode, StringBuffer query) {
        if (mode == null) {
            return;
        }
        String original = "T." + titleColumn("originalId");
        switch (mode) {
            case SITE:
                query.append(" AND ").append(original).append(" IS NOT NULL");
                break;
            case SERIES:
                query.append(" AND ").append(original).append(" IS NULL AND coalesce(cct.ISTITLEGROUP, false) = true");
                break;
            default:
                query.append(" AND ").append(original).append(" IS NULL AND coalesce(cct.ISTITLEGROUP, false) = false");
        }
    }

    /** The condition of a criteria tree: lists in parentheses joined by their operator. */
    protected void buildConditionRec(StringBuffer query, ExpNode node) {
        if (node instanceof ExpValue) {
            Predicate p = ((ExpValue) node).getPredicate();
            FieldType type = p.getFieldTypeLhs() == null ? FieldType.ASSET : p.getFieldTypeLhs();
            if (type == FieldType.PMM_TITLE) {
                query.append(tsqb.getCondition(p, "T"));
            } else if (type == FieldType.SITE) {
                query.append(ssqb.getCondition(p, "dst"));
            } else {
                query.append(ColumnConditionBuilder.condition(
                    assetSearchQueryBuilder.getExtractValue(p.getFieldLeftSectionType(), p.getFieldLeft()), p));
            }
        } else if (node instanceof ExpList) {
            ExpList list = (ExpList) node;
            if (list.isEmpty()) {
                query.append("1 = 1");
                return;
            }
            query.append("(");
            for (Iterator<ExpNode> it = list.getNodes().iterator(); it.hasNext();) {
                buildConditionRec(query, it.next());
                if (it.hasNext()) {
                    query.append(list.getSqlOperator());
                }
            }
            query.append(")");
        }
    }

    private String columnExpression(FieldType type, String section, String field) {
        if (type == FieldType.PMM_TITLE) {
            return "T." + titleColumn(field);
        }
        if (type == FieldType.SITE) {
            return "dst." + ssqb.column(field);
        }
        return assetSearchQueryBuilder.getExtractValue(section, field);
    }

    static String titleColumn(String property) {
        return DBNameFinder.getInstance().getColumnName(Title.class, property);
    }

    /**
     * Conditions "alias.column op value" of predicates on mapped properties: the title's (by its
     * Hibernate mapping) when no column map is given.
     */
    protected static class ColumnConditionBuilder {

        private final Map<String, String> columns;

        ColumnConditionBuilder(Map<String, String> columns) {
            this.columns = columns;
        }

        String column(String property) {
            if (columns == null) {
                return titleColumn(property);
            }
            String column = columns.get(property);
            if (column == null) {
                throw new IllegalArgumentException("Not a searchable field: " + property);
            }
            return column;
        }

        public String getCondition(Predicate predicate, String alias) {
            return condition(alias + "." + column(predicate.getFieldLeft()), predicate);
        }

        static String condition(String left, Predicate p) {
            return ConditionBuilderFactory.condition(left, p);
        }
    }
}
