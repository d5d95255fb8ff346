package com.ericsson.cms.epgmgmt.client.widget;

/**
 * Interface will persist the data
 * 
 * 
 */
public interface ISave {
    /**
     * 
     * Perform action to persist data.
     * 
     * @param filePath
     *            that contains data file
     * 
     */
    public void save(String filePath);

}
