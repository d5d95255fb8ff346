package com.sysavio.cms.portal.content.client.i18n;

/**
 * Texts of the content (title) screens.
 */
public class I18nContentMessages
{
    public String exceedMaxTitlesError()
    {
        return "The list shows only the first pages of titles; narrow the search.";
    }
}
