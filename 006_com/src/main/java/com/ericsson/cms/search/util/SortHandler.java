/*
 * Builds Elasticsearch sort clauses from search parameters. For the site index, status and
 * update-time sorts map to distribution-status field paths, and the distribution site id sort
 * becomes a painless script that looks each document's site id up in a map from the sites cache
 * service. Every other case sorts on the requested field name as given. The cache service is
 * injected on first use and kept in a static field.
 */
package com.ericsson.cms.search.util;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.script.Script;
import org.elasticsearch.search.sort.ScriptSortBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;

public class SortHandler {

	// Sorts site titles by the site name index mapped from their distribution site id
	private static final String SITE_NAME_SORT_SCRIPT = "params.factor[doc['distributionSiteId'].value.toString()]";
	/**
	 * Stays null until the first site-id sort, then is reused.
	 */
	private static ISitesCacheService sitesCacheService;
	
    private SortHandler() {
    }

	// Site-level fields are sorted on their indexed paths or by site name
	public static SortBuilder getSortBuilder(SearchParameters searchParameters) {
		if (ElasticSearchIndexType.SITE.equals(searchParameters.getTitleIndexType())) {
			// A switch on a null string throws NullPointerException, so the sort field must be
			// set.
			switch (searchParameters.getSortField()) {
			case ElasticSearchUtil.SEARCH_FIELD_STATUS:
				return SortBuilders.fieldSort(ElasticSearchUtil.FIELD_PATH_DISTRIBUTION_STATUS);
			case ElasticSearchUtil.SEARCH_FIELD_UPDATE_TIME:
				return SortBuilders.fieldSort(ElasticSearchUtil.FIELD_PATH_DISTRIBUTION_STATUS_UPDATED_TIME);
			case ElasticSearchUtil.KEY_DIST_SITE_ID:
				Map<String, Object> params = new HashMap<>();
				// The script indexes this map, passed as its factor parameter, by the document's
				// site id converted to a string.
				params.put("factor",getSiteCacheService().getDistSiteIdAndNameIndexMap());
				// STRING sort type makes Elasticsearch compare the looked-up values as strings.
				return SortBuilders.scriptSort(new Script(Script.DEFAULT_SCRIPT_TYPE, "painless", SITE_NAME_SORT_SCRIPT,
							new HashMap<String, Object>(), params), ScriptSortBuilder.ScriptSortType.STRING);
			default:
				return SortBuilders.fieldSort(searchParameters.getSortField());
			}
		} else {
			// Other index types get no path mapping.
			return SortBuilders.fieldSort(searchParameters.getSortField());
		}
	}
	
	private static ISitesCacheService getSiteCacheService() {
		if (sitesCacheService == null) {
			sitesCacheService = (ISitesCacheService) InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService",
					ISitesCacheService.class);
		}
		return sitesCacheService;
	}
	
}
