/*
 * Contract each table row widget fulfils for DynamicDataTable: validation and error marking,
 * access to its model, add and remove button control, and whether it is the title row.
 */
package com.ericsson.cms.epgmgmt.client.widget.table;

import com.google.gwt.event.dom.client.ClickHandler;

import java.util.List;

public interface DynamicRow<T> {
	List<String> validate();

	void setErrorStatus(boolean status);

	void clearValidationError();

	T getModel();

	void enableAddButton(ClickHandler addHandler);

	void disableAddButton();

	void disableRemoveButton();

	void enableRemoveButton(ClickHandler removeHandler);

	boolean isTitle();

}
