package com.ericsson.cms.search.predicate;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import com.ericsson.cms.criteria.Predicate;

/**
 * Queries of the set and state operators: in, is empty, contains an unparsable value (the field's
 * key is listed in the document's "unparsable" field), missing content (an asset of the path is
 * listed in "missingContent" as "path(file)").
 */
public final class PredicateBuilder {

    private PredicateBuilder() {
    }

    public static QueryBuilder doIn(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        Object[] values = key == null ? null : PredicateUtil.getValues(predicate, key);
        return values == null ? null : PredicateBuilderSimple.negate(predicate, QueryBuilders.termsQuery(key, values));
    }

    public static QueryBuilder doIsEmpty(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        if (key == null) {
            return null;
        }
        if (predicate.getNot() != null && predicate.getNot()) {
            return QueryBuilders.existsQuery(key);
        }
        return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(key));
    }

    public static QueryBuilder doContainsUnparsable(Predicate predicate) {
        String key = PredicateUtil.getElasticSearchKey(predicate);
        return key == null ? null : PredicateBuilderSimple.negate(predicate, QueryBuilders.termQuery("unparsable", key));
    }

    public static QueryBuilder doMissingContent(Predicate predicate) {
        String assetPath = PredicateUtil.getAssetPath(predicate);
        QueryBuilder query = assetPath == null ? QueryBuilders.existsQuery("missingContent")
            : QueryBuilders.prefixQuery("missingContent", assetPath + "(");
        return PredicateBuilderSimple.negate(predicate, query);
    }
}
