/*
 * A Boolean header drawn with a CheckboxCell. On a change event from the cell it blocks the
 * browser's default action, flips the stored value and fires a ValueChangeEvent carrying the new
 * value.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.user.client.Event;

public class CheckBoxHeader extends ValueUpdateSupportHeader<Boolean> {
	private Boolean value;

	public CheckBoxHeader() {
		super(new CheckboxCell());

	}

	@Override
	public void onBrowserEvent(Cell.Context context, Element elem, NativeEvent nativeEvent) {
		if (Event.as(nativeEvent).getTypeInt() == Event.ONCHANGE) {
			nativeEvent.preventDefault();
			// The stored field, not the checkbox element, is the state that gets toggled and
			// reported, so setValue must be called first or unboxing null here fails.
			setValue(!getValue());
			ValueChangeEvent.fire(this, getValue());
		}
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		return value;
	}

}
