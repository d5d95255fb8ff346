/*
 * List box offering each integer from minValue to maxValue inclusive. The default scope 0..-1
 * holds no items until setDataScope is called.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

public class SimpleIntegerListBoxWidget extends TypedListBoxWidget<Integer> {

	private int minValue = 0;
	private int maxValue = -1;
	
	public SimpleIntegerListBoxWidget() {
	}
	
	public SimpleIntegerListBoxWidget(int minValue, int maxValue) {
		setDataScope(minValue, maxValue);
	}

	private void initItemList() {
		reset();

		// For example, scope 1..3 yields the items "1", "2" and "3", each with its Integer value.
		for (int i = minValue; i <= maxValue; i++) {
			addItem(String.valueOf(i), i);
		}
	}
	
	public void setDataScope(int minValue, int maxValue) {
		// A fresh widget starts with the empty scope 0..-1, so setDataScope(0, 0) still adds item 0.
		if (minValue == this.minValue && maxValue == this.maxValue)
			return;

		// Read before rebuilding, so the previous selection can be restored after reset clears the
		// items.
		Integer currentValue = getValue();

		this.maxValue = maxValue;
		this.minValue = minValue;

		initItemList();
		
		if (currentValue != null)
			setSelectedValue(currentValue);
	}
	
	public void setSelectedValue(int value) {
		setSelectedItem(value);
	}
}
