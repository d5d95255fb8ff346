/*
 * Extends UiKeyName with a currency symbol, so a currency keeps the key and name fields and adds
 * the symbol text.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A currency with its symbol.
 */
public class UiCurrency extends UiKeyName implements IsSerializable {

    private String symbol;

    public UiCurrency() {
    }

    public UiCurrency(Long key) {
        super(key);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
