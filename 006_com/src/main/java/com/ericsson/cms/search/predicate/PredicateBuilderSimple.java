/*
 * Each do-method returns a query for one predicate, or null when the predicate's key or first
 * value cannot be resolved, so callers must treat null as adding no clause. Non-date operators get
 * the key through PredicateUtil, use only the first value, build a term, range or exists query,
 * and pass it through negate. Date predicates go to PredicateBuilderDate before any key lookup, so
 * null handling and negation for dates are done there.
 */
package com.ericsson.cms.search.predicate;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;

import com.ericsson.cms.criteria.Predicate;

/**
 * Queries of the comparison operators (equal, less / greater than (or equal), exists). Date fields
 * are compared as days or instants by {@link PredicateBuilderDate}; a negated predicate matches
 * the documents the plain one does not.
 */
public final class PredicateBuilderSimple {

    private PredicateBuilderSimple() {
    }

    /**
     * A predicate counts as a date when its data type is "date" in any case. A null data type
     * gives false.
     */
    static boolean isDate(Predicate predicate) {
        return "date".equalsIgnoreCase(predicate.getDataType());
    }

    /**
     * Also used by PredicateBuilder and PredicateBuilderText. A null query stays null instead of
     * becoming a must_not with nothing in it. When getNot() is null or false, the query is
     * returned unchanged.
     */
    static QueryBuilder negate(Predicate predicate, QueryBuilder query) {
        if (query != null && predicate.getNot() != null && predicate.getNot()) {
            return QueryBuilders.boolQuery().mustNot(query);
        }
        return query;
    }

    public static QueryBuilder doEquals(Predicate predicate) {
        if (isDate(predicate)) {
            return PredicateBuilderDate.doEquals(predicate);
        }
        String key = PredicateUtil.getElasticSearchKey(predicate);
        // Only the first value is used; any further values are ignored. The term query compares
        // the value exactly.
        Object value = key == null ? null : PredicateUtil.getFirstValue(predicate, key);
        return value == null ? null : negate(predicate, QueryBuilders.termQuery(key, value));
    }

    public static QueryBuilder doLessThan(Predicate predicate) {
        if (isDate(predicate)) {
            return PredicateBuilderDate.doLessThan(predicate);
        }
        RangeQueryBuilder range = range(predicate);
        // Example: value 10 with not set gives must_not(field < 10). That matches field >= 10, and
        // also documents that lack the field.
        return range == null ? null : negate(predicate, range.lt(value(predicate)));
    }

    public static QueryBuilder doLessThanEqual(Predicate predicate) {
        if (isDate(predicate)) {
            return PredicateBuilderDate.doLessThanEqual(predicate);
        }
        RangeQueryBuilder range = range(predicate);
        return range == null ? null : negate(predicate, range.lte(value(predicate)));
    }

    public static QueryBuilder doGreaterThan(Predicate predicate) {
        if (isDate(predicate)) {
            return PredicateBuilderDate.doGreaterThan(predicate);
        }
        RangeQueryBuilder range = range(predicate);
        return range == null ? null : negate(predicate, range.gt(value(predicate)));
    }

    public static QueryBuilder doGreaterThanEqual(Predicate predicate) {
        if (isDate(predicate)) {
            return PredicateBuilderDate.doGreaterThanEqual(predicate);
        }
        RangeQueryBuilder range = range(predicate);
        return range == null ? null : negate(predicate, range.gte(value(predicate)));
    }

    /** The field has a value. */
    public static QueryBuilder doExist(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        return key == null ? null : negate(predicate, QueryBuilders.existsQuery(key));
    }

    /**
     * Returns null when the key or the first value is missing. Because of this check, the callers
     * reach value() only when there is a value to compare.
     */
    private static RangeQueryBuilder range(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null || PredicateUtil.getFirstValue(predicate, key) == null) {
            return null;
        }
        return QueryBuilders.rangeQuery(key);
    }

    /**
     * Looks up the key again, which gives the same key and value that range() already checked.
     */
    private static Object value(Predicate predicate) {
        return PredicateUtil.getFirstValue(predicate, PredicateUtil.getElasticSearchKey(predicate));
    }
}
