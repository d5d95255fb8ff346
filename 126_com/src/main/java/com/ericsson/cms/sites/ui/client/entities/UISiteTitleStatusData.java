/*
 * Carries a list of site/title status records for GWT RPC, together with a total count. The count
 * is kept separately from the list's size. Records can be added one at a time or the list can be
 * replaced whole.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Entity class used to send/receive data to backend for the list of Site/Title
 * status.
 *
 */
public class UISiteTitleStatusData implements IsSerializable {
    private List<UISiteTitleStatusRecord> uiSiteTitleStatusRecords = new ArrayList<UISiteTitleStatusRecord>();
    /**
     * Set independently of the list, and nothing keeps it equal to the number of records held.
     */
    private int totalCount;

    public UISiteTitleStatusData() {
    }

    public List<UISiteTitleStatusRecord> getUiSiteTitleStatusRecords() {
        return uiSiteTitleStatusRecords;
    }

    /**
     * Unlike the initial empty list, a null passed here is stored, and addUISiteTitleStatusRecord
     * needs a non-null list.
     */
    public void setUiSiteTitleStatusRecords(final List<UISiteTitleStatusRecord> uiSiteTitleStatusRecords) {
        this.uiSiteTitleStatusRecords = uiSiteTitleStatusRecords;
    }

    public void addUISiteTitleStatusRecord(final UISiteTitleStatusRecord uiSiteTitleStatusRecord) {
        uiSiteTitleStatusRecords.add(uiSiteTitleStatusRecord);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

}
