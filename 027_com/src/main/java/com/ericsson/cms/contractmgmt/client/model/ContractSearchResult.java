/*
 * Pairs one page of contracts with the total match count, so a caller can show the rows and
 * compute the number of pages from a single reply.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of contracts with the total count.
 */
public class ContractSearchResult implements IsSerializable {

    private List<UiContract> records = new ArrayList<UiContract>();
    private int totalCount;

    public ContractSearchResult() {
    }

    public ContractSearchResult(List<UiContract> records, int totalCount) {
        // Null is swapped for an empty list here only; the setter below keeps the given reference
        // as is, so a null set later is returned by getRecords.
        this.records = records == null ? new ArrayList<UiContract>() : records;
        this.totalCount = totalCount;
    }

    public List<UiContract> getRecords() {
        return records;
    }

    public void setRecords(List<UiContract> records) {
        this.records = records;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
