/*
 * Builds wildcard, prefix and terms queries on the predicate's key and passes each through
 * PredicateBuilderSimple.negate. For the three pattern operators, the text is the first value
 * lowercased and trimmed. A missing key or value gives null, meaning no clause.
 */
package com.ericsson.cms.search.predicate;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import com.ericsson.cms.criteria.Predicate;

/** Queries of the text operators: contains, starts with, ends with, list contains. */
public final class PredicateBuilderText {

    private PredicateBuilderText() {
    }

    /** The value occurs anywhere in the field's text. */
    public static QueryBuilder doContains(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        String value = text(predicate, key);
        // Example: the value " Star " becomes "*star*".
        return value == null ? null
            : PredicateBuilderSimple.negate(predicate, QueryBuilders.wildcardQuery(key, "*" + value + "*"));
    }

    public static QueryBuilder doStartsWith(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        String value = text(predicate, key);
        // Example: "Bat" becomes a prefix query for "bat".
        return value == null ? null : PredicateBuilderSimple.negate(predicate, QueryBuilders.prefixQuery(key, value));
    }

    public static QueryBuilder doEndsWith(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        String value = text(predicate, key);
        // Example: "Man" becomes the pattern "*man", which begins with a wildcard.
        return value == null ? null
            : PredicateBuilderSimple.negate(predicate, QueryBuilders.wildcardQuery(key, "*" + value));
    }

    /** One of the field's values (a list field) is one of the given values. */
    public static QueryBuilder doListContains(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        Object[] values = key == null ? null : PredicateUtil.getValues(predicate, key);
        // Unlike the other operators here, this uses every value as given, without lowercasing or
        // trimming, just like PredicateBuilder.doIn.
        return values == null ? null : PredicateBuilderSimple.negate(predicate, QueryBuilders.termsQuery(key, values));
    }

    private static String text(Predicate predicate, String key) {
        if (key == null) {
            return null;
        }
        Object value = PredicateUtil.getFirstValue(predicate, key);
        // The value is lowercased and then trimmed. A value of only spaces becomes "" rather than
        // null, so it still builds a query: "**" for doContains.
        return value == null ? null : value.toString().toLowerCase().trim();
    }
}
