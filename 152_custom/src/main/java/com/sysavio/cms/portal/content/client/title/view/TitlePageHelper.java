package com.sysavio.cms.portal.content.client.title.view;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Paging of title lists: a list reaches no further than MAX_TITLES titles.
 */
public final class TitlePageHelper
{
    public static final int MAX_TITLES = 10000;

    private TitlePageHelper()
    {
    }

    /**
     * Moves the page back to the last one within MAX_TITLES.
     *
     * @return true when the asked page lay beyond
     */
    public static boolean enhancePageFeature(PageFeature pageFeature)
    {
        int lastPage = Math.max(1, MAX_TITLES / Math.max(1, pageFeature.getPageSize()));
        if (pageFeature.getPageNumber() > lastPage)
        {
            pageFeature.setPageNumber(lastPage);
            return true;
        }
        return false;
    }
}
