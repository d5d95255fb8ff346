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

/**
 * Handler class to create sort object based on search parameters
 */
public class SortHandler {

    /**
     * Painless script: turns each document's distributionSiteId into a string and looks it up in
     * the "factor" map. The value found becomes the numeric sort key, so the map must be keyed by
     * the site id as a string.
     */
    private static final String SITE_NAME_SORT_SCRIPT = "params.factor[doc['distributionSiteId'].value.toString()]";

    private SortHandler() {}

    private static ISitesCacheService sitesCacheService;

    /**
     * Return the SortBuilder parameter for search request
     * @param searchParameters the search parameters holding the index type and sort field
     * @return the sort builder for the requested sort field
     */
    public static SortBuilder getSortBuilder(SearchParameters searchParameters) {

        // Only the SITE index type maps request names to other fields. Every other index type, and
        // any SITE field not listed below, sorts on the requested name unchanged.
        if (ElasticSearchIndexType.SITE.equals(searchParameters.getTitleIndexType())) {
            // A null sort field makes this String switch throw NullPointerException.
            switch (searchParameters.getSortField()) {
                case "status" :
                    return SortBuilders.fieldSort("distributionStatus");

                case "statusUpdateTime" :
                    return SortBuilders.fieldSort("distributionStatusUpdatedTime");

                case "distributionSiteId" :
                    // sort sites by the index of their name, looked up from the site id
                    Map<String, Object> params = new HashMap<>();
                    // The map comes from the sites cache on each call and is passed to the script
                    // as "factor".
                    params.put("factor", getSiteCacheService().getDistSiteIdAndNameIndexMap());
                    final Script compileScript = new Script(Script.DEFAULT_SCRIPT_TYPE, "painless",
                            SITE_NAME_SORT_SCRIPT, new HashMap<>(), params);
                    // NUMBER sort type: the map values must be numeric for the sort to work.
                    return SortBuilders.scriptSort(compileScript, ScriptSortBuilder.ScriptSortType.NUMBER);
            }
        }
        return SortBuilders.fieldSort(searchParameters.getSortField());
    }

    /**
     * Looked up on first use, then reused from the static field.
     */
    private static ISitesCacheService getSiteCacheService() {
        if (sitesCacheService == null) {
            sitesCacheService = InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService",
                    ISitesCacheService.class);
        }
        return sitesCacheService;
    }


}
