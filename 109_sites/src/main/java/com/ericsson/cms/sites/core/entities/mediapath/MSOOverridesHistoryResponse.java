package com.ericsson.cms.sites.core.entities.mediapath;

import java.util.List;

/**
 * Class encapsulating all the details in the GET MSOOverridesHistory response.
 */
public class MSOOverridesHistoryResponse {

    /**
     * The number of MSO override history records that meet the request
     * criteria.
     */
    int count;

    /** The MSO overrides history records within the window of the request. */
    List<MSOOverrideHistory> msoOverridesHistories;

    /**
     * Getter for the property count.
     * 
     * @return the number of MSO override history records.
     */
    public int getCount() {
        // The total matching the criteria, not the size of the returned page; with 57 matches and
        // a page of 10 this is 57.
        return count;
    }

    /**
     * Setter for the property count.
     * 
     * @param count
     *            the number of MSO override history records.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Getter for the property msoOverridesHistories.
     * 
     * @return the MSO override history records list.
     */
    public List<MSOOverrideHistory> getMsoOverridesHistories() {
        // May be null when never set.
        return msoOverridesHistories;
    }

    /**
     * Setter for the property msoOverridesHistories.
     * 
     * @param msoOverridesHistories
     *            the MSO override history records list.
     */
    public void setMsoOverridesHistories(
            List<MSOOverrideHistory> msoOverridesHistories) {
        this.msoOverridesHistories = msoOverridesHistories;
    }
}
