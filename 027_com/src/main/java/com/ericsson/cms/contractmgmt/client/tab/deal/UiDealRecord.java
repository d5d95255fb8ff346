/*
 * Adapts one deal model object into a Long-keyed table record, which the deal anchor listener
 * builds for the detail view.
 */
package com.ericsson.cms.contractmgmt.client.tab.deal;

import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * This class represents a UI deal table data record
 *
 */
public class UiDealRecord implements Record<Long> {

// ------------------------------ FIELDS ------------------------------

    private UiDeal deal;

// --------------------------- CONSTRUCTORS ---------------------------

    public UiDealRecord() {
    }

    public UiDealRecord(UiDeal deal) {
        this.deal = deal;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public Long getKey() {
        // The key is read from the wrapped deal at call time, and with no deal set this throws
        // NullPointerException.
        return deal.getKey();
    }

    public UiDeal getDeal() {
        return deal;
    }

    public void setDeal(UiDeal deal) {
        this.deal = deal;
    }
}
