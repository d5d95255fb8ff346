package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.user.client.ui.Label;

/**
 * An item of a TypedListBoxWidget: its visible text and the data object it stands for. Items are
 * equal when their data is, so an item can be found by its data.
 *
 * @param <T> the type of the data
 */
public class DropDownItem<T> extends Label {

    private final String itemText;

    private final T data;

    public DropDownItem(String itemText, T data) {
        super(itemText == null ? "" : itemText);
        this.itemText = itemText;
        this.data = data;
        setStyleName("ebComponentList-item");
    }

    public String getItemText() {
        return itemText;
    }

    public T getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DropDownItem)) {
            return false;
        }
        Object other = ((DropDownItem<?>) o).data;
        return data == null ? other == null : data.equals(other);
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }
}
