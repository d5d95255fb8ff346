/*
 * Carries one page of contacts with the total number of matches, so a paging table can fill the
 * page and size its pager from one RPC reply.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of contacts with the total count.
 */
public class ContactSearchResult implements IsSerializable {

    private List<UiContact> records = new ArrayList<UiContact>();
    private int totalCount;

    public ContactSearchResult() {
    }

    public ContactSearchResult(List<UiContact> records, int totalCount) {
        // A null list becomes an empty one, so getRecords returns a list after this constructor;
        // setRecords stores whatever it is given, null included.
        this.records = records == null ? new ArrayList<UiContact>() : records;
        this.totalCount = totalCount;
    }

    public List<UiContact> getRecords() {
        return records;
    }

    public void setRecords(List<UiContact> records) {
        this.records = records;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
