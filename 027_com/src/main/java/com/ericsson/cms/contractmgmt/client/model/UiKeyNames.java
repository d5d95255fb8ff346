/*
 * Carries one page of key-name entries with the total count, so a paged drop-down can show its
 * entries and know how many exist.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a drop-down list with the total count.
 */
public class UiKeyNames implements IsSerializable {

    private List<UiKeyName> records = new ArrayList<UiKeyName>();
    private int totalCount;

    public UiKeyNames() {
    }

    public UiKeyNames(List<UiKeyName> records, int totalCount) {
        // A null list is stored as an empty one, so getRecords returns a list after this
        // constructor; setRecords has no such guard.
        this.records = records == null ? new ArrayList<UiKeyName>() : records;
        this.totalCount = totalCount;
    }

    public List<UiKeyName> getRecords() {
        return records;
    }

    public void setRecords(List<UiKeyName> records) {
        this.records = records;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
