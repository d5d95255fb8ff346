/*
 * Bundles one page of deals with the total count of matches, so a paging list can draw rows and
 * pager from one RPC result.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of deals with the total count.
 */
public class DealSearchResult implements IsSerializable {

    private List<UiDeal> records = new ArrayList<UiDeal>();
    private int totalCount;

    public DealSearchResult() {
    }

    public DealSearchResult(List<UiDeal> records, int totalCount) {
        // A null list is replaced by an empty one so callers can iterate without a null check;
        // totalCount is stored as given, even when it differs from the list size.
        this.records = records == null ? new ArrayList<UiDeal>() : records;
        this.totalCount = totalCount;
    }

    public List<UiDeal> getRecords() {
        return records;
    }

    public void setRecords(List<UiDeal> records) {
        this.records = records;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
