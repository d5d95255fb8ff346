package com.ericsson.cms.epgmgmt.client.publisher;

/**
 * Defines the behaviour of a publisher Tab
 * 
 */
public interface IPublisherTab {
    
    /**
     * Internal Tab Name
     * 
     */
    String getName();
    
    /**
     * Tab name to be displayed on the interface
     * 
     */
    String getDisplayName();
    
    /**
     * Sets the Tab as selected (e.g. showing the Tab as selected)
     * 
     * @param selected
     *            Sets whether the tab is selected
     */
    void setSelected(boolean selected);
    
}
