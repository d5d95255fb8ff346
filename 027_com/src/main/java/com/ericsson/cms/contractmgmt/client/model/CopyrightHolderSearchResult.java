package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of copyrightholders with the total count.
 */
public class CopyrightHolderSearchResult implements IsSerializable {

    private List<UiCopyrightHolder> records = new ArrayList<UiCopyrightHolder>();
    private int totalCount;

    public CopyrightHolderSearchResult() {
    }

    public CopyrightHolderSearchResult(List<UiCopyrightHolder> records, int totalCount) {
        // Guards against a null page by storing an empty list, so getRecords is non-null after
        // this constructor even when the search found nothing.
        this.records = records == null ? new ArrayList<UiCopyrightHolder>() : records;
        this.totalCount = totalCount;
    }

    public List<UiCopyrightHolder> getRecords() {
        return records;
    }

    /**
     * Replaces the page by reference with no null check.
     */
    public void setRecords(List<UiCopyrightHolder> records) {
        this.records = records;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
