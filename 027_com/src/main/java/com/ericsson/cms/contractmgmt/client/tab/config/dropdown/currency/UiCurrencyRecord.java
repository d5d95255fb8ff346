package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency;

import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;

/**
 * A currency row of the drop-down list table; the currency is its key name.
 */
public class UiCurrencyRecord extends UiKeyNameRecord {

	public UiCurrencyRecord() {
	}

	public UiCurrencyRecord(UiCurrency currency) {
		super(currency);
	}

	public UiCurrency getCurrency() {
		return (UiCurrency) getKeyName();
	}
}
