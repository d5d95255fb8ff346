/*
 * Implemented by rows that display a row number set by DynamicDataTable.
 */
package com.ericsson.cms.epgmgmt.client.widget.table;

public interface NumberOrderRow {
	void setRowNumber(String number);
}
