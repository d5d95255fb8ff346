package com.sysavio.cms.title.search;

/**
 * Settings of the title search: the most titles one search fetches (setting
 * cms.title.search.maxTitlesFetchSize; 1000, the limit of the older saved-search export).
 */
public final class TitleSearchPropertiesProvider {

    private TitleSearchPropertiesProvider() {
    }

    public static int getMaxTitlesFetchSize() {
        return Integer.getInteger("cms.title.search.maxTitlesFetchSize", 1000);
    }
}
