package com.sysavio.cms.portal.content.client.util;

import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;

/**
 * Keeps the user's search column preferences read in this page, so the lists ask the server once.
 */
public final class SearchColumnPreferencesKeeper
{
    private static final SearchColumnPreferencesKeeper INSTANCE = new SearchColumnPreferencesKeeper();

    private SearchColumnPreference sitePreference;

    private SearchColumnPreferencesKeeper()
    {
    }

    public static SearchColumnPreferencesKeeper getInstance()
    {
        return INSTANCE;
    }

    public SearchColumnPreference getSitePreference()
    {
        return sitePreference;
    }

    public void setSitePreference(SearchColumnPreference sitePreference)
    {
        this.sitePreference = sitePreference;
    }
}
