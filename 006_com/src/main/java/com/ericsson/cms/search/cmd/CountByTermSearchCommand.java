/*
 * Adds a terms aggregation on one field, which the AggregationSearchCommand base runs over the
 * criteria. It then reads the named result back as a map from each field value to its number of
 * matching titles.
 */
package com.ericsson.cms.search.cmd;

import java.util.LinkedHashMap;
import java.util.Map;

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.SearchParameters;

/** The number of titles matching the criteria for each value of one field (e.g. per site id). */
public class CountByTermSearchCommand extends AggregationSearchCommand {

    private static final String AGGREGATION_NAME = "countByTerm";
    /**
     * At most this many distinct values get a bucket; any values beyond that are missing from the
     * map.
     */
    private static final int MAX_TERMS = 10000;

    private final String term;

    public CountByTermSearchCommand(String term, ExpNode rootNode, SearchParameters params) {
        super(rootNode, params);
        this.term = term;
    }

    @Override
    public AbstractAggregationBuilder getAggregationBuilder() {
        // The aggregation is registered under AGGREGATION_NAME so the result can be found again by
        // that name.
        return AggregationBuilders.terms(AGGREGATION_NAME).field(term).size(MAX_TERMS);
    }

    /** The count of each value of the field, by value. */
    public Map<String, Long> getAggregationSearchResults() {
        // The LinkedHashMap keeps the order of the buckets, which is highest count first unless
        // the aggregation orders them otherwise.
        Map<String, Long> counts = new LinkedHashMap<String, Long>();
        // A null aggregation result or a missing aggregation gives an empty map, not null.
        Terms terms = getAggregationResult() == null ? null : (Terms) getAggregationResult().get(AGGREGATION_NAME);
        if (terms != null) {
            for (Terms.Bucket bucket : terms.getBuckets()) {
                // Keys are read as strings, so a numeric value such as site id 5 becomes "5".
                counts.put(bucket.getKeyAsString(), bucket.getDocCount());
            }
        }
        return counts;
    }
}
