/*
 * Describes a request for overrides of one MSO. It holds the MSO id, a start index and a record
 * count selecting a range, and a sort column with its direction. All of it is serializable for GWT
 * RPC.
 */
package com.ericsson.cms.sites.ui.client.entities.msooverrides;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIMSOOverridesRequest implements IsSerializable {

    private int msoId;
    private int startIndex;
    private int numRecords;
    /**
     * These two fields have package access, unlike the private ones above. The accessors below
     * still read and write them like the others.
     */
    String sortColumnName;
    boolean isAscending;

    public int getMsoId() {
        return msoId;
    }

    public void setMsoId(final int msoId) {
        this.msoId = msoId;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(final int startIndex) {
        this.startIndex = startIndex;
    }

    public int getNumRecords() {
        return numRecords;
    }

    public void setNumRecords(final int numRecords) {
        this.numRecords = numRecords;
    }

    public String getSortColumnName() {
        return sortColumnName;
    }

    public void setSortColumnName(final String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    public boolean isAscending() {
        return isAscending;
    }

    /**
     * The pair is named setAscending/isAscending, following JavaBean boolean naming.
     */
    public void setAscending(final boolean isAscending) {
        this.isAscending = isAscending;
    }

}
