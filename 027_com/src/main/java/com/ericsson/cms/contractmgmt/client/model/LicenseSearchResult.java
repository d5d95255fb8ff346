/*
 * Wraps one page of licences with the total number of matches, so one RPC reply can fill a paging
 * table and its pager.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of licenses with the total count.
 */
public class LicenseSearchResult implements IsSerializable {

    private List<UiLicense> records = new ArrayList<UiLicense>();
    private int totalCount;

    public LicenseSearchResult() {
    }

    public LicenseSearchResult(List<UiLicense> records, int totalCount) {
        // Only this constructor swaps null for an empty list; setRecords keeps null if given it,
        // and totalCount is never checked against the list size.
        this.records = records == null ? new ArrayList<UiLicense>() : records;
        this.totalCount = totalCount;
    }

    public List<UiLicense> getRecords() {
        return records;
    }

    public void setRecords(List<UiLicense> records) {
        this.records = records;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
