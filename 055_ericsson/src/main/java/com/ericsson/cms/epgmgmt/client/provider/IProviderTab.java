package com.ericsson.cms.epgmgmt.client.provider;

/**
 * Defines interface for Provider Properties tab.
 *
 */
public interface IProviderTab
{
    /**
     * Returns tab name
     *
     * @return String - tab name
     */
    String getName();

    /**
     * Returns formatted Display name for tab
     *
     * @return String - Display of the tab
     */
    String getDisplayName();

    /**
     * Called when tab changes
     *
     * @param selected - indicates whether this tab has been set to selected
     */
    void setSelected(boolean selected);

}
