package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * List box whose entries each carry an item: the text is shown, the item is what
 * {@link #getSelectedItem()} gives back. The option value of an entry is the item's string form
 * ("" for a null item). Change events come from this widget.
 */
public class ListBoxWidget<T> extends Composite implements INeptuneWidget, HasChangeHandlers {

    private final ListBox listBox = new ListBox();

    private final List<T> items = new ArrayList<T>();

    public ListBoxWidget() {
        initWidget(listBox);
    }

    public ListBoxWidget(boolean isMultipleSelect) {
        this();
        listBox.setMultipleSelect(isMultipleSelect);
    }

    public void addItem(String text, T item) {
        listBox.addItem(text, item == null ? "" : String.valueOf(item));
        items.add(item);
    }

    public void clear() {
        listBox.clear();
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * @return the option value (the item's string form) of the entry
     */
    public String getValue(int index) {
        return listBox.getValue(index);
    }

    public int getSelectedIndex() {
        return listBox.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        listBox.setSelectedIndex(index);
    }

    /**
     * @return the item of the selected entry; null when none is selected
     */
    public T getSelectedItem() {
        int index = listBox.getSelectedIndex();
        return index < 0 ? null : items.get(index);
    }

    /**
     * Selects the first entry whose item equals the given one; selects nothing when there is none.
     */
    public void setSelectedItem(T item) {
        listBox.setSelectedIndex(items.indexOf(item));
    }

    public void setEnabled(boolean enabled) {
        listBox.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return listBox.isEnabled();
    }

    @Override
    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return addDomHandler(handler, ChangeEvent.getType());
    }
}
