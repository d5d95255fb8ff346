package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;

/**
 * List box of typed items: each entry shows a text and carries an item, whose converted string is
 * the entry's value. The widget's value is the item of the selected entry.
 */
public class TypedListBoxWidget<T> extends DataTypeWidget<T> {

    private final ListBox listBox = new ListBox();

    private final List<T> items = new ArrayList<T>();

    public TypedListBoxWidget(IValueConverter<T> converter) {
        super(converter);
        initWidget(listBox);
        setStyleName("nwt-TypedListBoxWidget");
        listBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                ValueChangeEvent.fire(TypedListBoxWidget.this, getSelectedItem());
            }
        });
    }

    public void addItem(String text, T item) {
        String value = getConverter().getStringValue(item);
        listBox.addItem(text, value == null ? "" : value);
        items.add(item);
    }

    public void clear() {
        listBox.clear();
        items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public String getItemText(int index) {
        return listBox.getItemText(index);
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
     * Selects the first entry whose item equals the given one; selects none when there is none.
     */
    public void setSelectedItem(T item) {
        listBox.setSelectedIndex(items.indexOf(item));
    }

    @Override
    public T getValue() {
        return getSelectedItem();
    }

    @Override
    public void setValue(T value, boolean fireEvents) {
        T old = getSelectedItem();
        setSelectedItem(value);
        if (fireEvents) {
            ValueChangeEvent.fireIfNotEqual(this, old, value);
        }
    }

    /**
     * @return the value string of the selected entry; "" when none is selected
     */
    @Override
    public String getTextValue() {
        int index = listBox.getSelectedIndex();
        return index < 0 ? "" : listBox.getValue(index);
    }

    /**
     * Selects the first entry whose value string is the text.
     */
    @Override
    public void setTextValue(String text) {
        for (int i = 0; i < listBox.getItemCount(); i++) {
            if (listBox.getValue(i).equals(text)) {
                listBox.setSelectedIndex(i);
                return;
            }
        }
        listBox.setSelectedIndex(-1);
    }

    public void setEnabled(boolean enabled) {
        listBox.setEnabled(enabled);
    }

    public HandlerRegistration addClickHandler(ClickHandler handler) {
        return listBox.addClickHandler(handler);
    }
}
