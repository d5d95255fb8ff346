package com.ericsson.cms.search;

/**
 * The kinds of title documents in the Elasticsearch index. The ordinal is stored (e.g. as
 * title_type of mdm_elastic_search_failed_titles), so the order must not change.
 */
public enum ElasticSearchIndexType {
	MASTER, SERIES, SEASON, SITE
}
