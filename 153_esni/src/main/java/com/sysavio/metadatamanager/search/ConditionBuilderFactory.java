package com.sysavio.metadatamanager.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.DBTypeEnum;

/**
 * Holds what the search condition builders need (the shape of the metadata documents) and writes
 * the SQL conditions of search predicates.
 */
public class ConditionBuilderFactory {

    private SearchSchemaHelper searchSchemaHelper;

    public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
        this.searchSchemaHelper = searchSchemaHelper;
    }

    public SearchSchemaHelper getSearchSchemaHelper() {
        return searchSchemaHelper;
    }

    /**
     * The SQL condition of a predicate on a metadata field (its section type the asset path, its
     * field the field's XPath) over the metadata table joined as "mdm". The metadata is kept in
     * PostgreSQL here, whose SQL is the only one written: another database type is refused.
     */
    public String getCondition(DBTypeEnum dbType, Predicate predicate) {
        if (dbType != DBTypeEnum.POSTGRESQL) {
            throw new IllegalArgumentException("Metadata search conditions are written for PostgreSQL, not " + dbType);
        }
        String left = new AssetSearchQueryBuilder(searchSchemaHelper).getExtractValue(predicate.getFieldLeftSectionType(),
            predicate.getFieldLeft());
        return condition(left, predicate);
    }

    /** The condition "left op value(s)" of the predicate; NOT (...) when the predicate is negated. */
    public static String condition(String left, Predicate p) {
        List<String> values = p instanceof PredicateRightValue && ((PredicateRightValue) p).getValue() != null
            ? ((PredicateRightValue) p).getValue() : Collections.<String>emptyList();
        boolean number = p.getDataType() != null
            && (p.getDataType().equalsIgnoreCase("integer") || p.getDataType().equalsIgnoreCase("number")
                || p.getDataType().equalsIgnoreCase("long"));
        String first = values.isEmpty() ? null : values.get(0);
        String cond;
        LogicalOperator op = p.getOperator();
        switch (op) {
            case ISEMPTY:
            case ISNULL:
                cond = left + " IS NULL";
                break;
            case ISNOTEMPTY:
            case ISNOTNULL:
                cond = left + " IS NOT NULL";
                break;
            case IN:
            case NOTIN:
                List<String> list = new ArrayList<String>();
                for (String v : values) {
                    list.add(value(v, number));
                }
                cond = list.isEmpty() ? (op == LogicalOperator.IN ? "1 = 0" : "1 = 1")
                    : left + (op == LogicalOperator.IN ? " IN (" : " NOT IN (") + String.join(", ", list) + ")";
                break;
            case CONTAINS:
                cond = "cast(" + left + " as text) LIKE " + value("%" + likeText(first) + "%", false);
                break;
            case DOESNOTCONTAIN:
                cond = "cast(" + left + " as text) NOT LIKE " + value("%" + likeText(first) + "%", false);
                break;
            case STARTSWITH:
                cond = "cast(" + left + " as text) LIKE " + value(likeText(first) + "%", false);
                break;
            case ENDSWITH:
                cond = "cast(" + left + " as text) LIKE " + value("%" + likeText(first), false);
                break;
            case NOTEQUAL:
                cond = left + " <> " + value(first, number);
                break;
            case LESSTHAN:
                cond = left + " < " + value(first, number);
                break;
            case GREATERTHAN:
                cond = left + " > " + value(first, number);
                break;
            case LESSTHANEQUAL:
                cond = left + " <= " + value(first, number);
                break;
            case GREATERTHANEQUAL:
                cond = left + " >= " + value(first, number);
                break;
            case EQUAL:
                cond = left + " = " + value(first, number);
                break;
            default:
                throw new IllegalArgumentException("Operator " + op + " is not supported in a database title search");
        }
        return Boolean.TRUE.equals(p.getNot()) ? "NOT (" + cond + ")" : cond;
    }

    private static String likeText(String v) {
        return v == null ? "" : v.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String value(String v, boolean number) {
        if (v == null) {
            throw new IllegalArgumentException("A value is needed");
        }
        if (number) {
            return String.valueOf(Long.parseLong(v.trim()));
        }
        return "'" + v.replace("'", "''") + "'";
    }
}
