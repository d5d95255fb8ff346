package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * List box whose entries each carry an item: the text is shown, the item is what
 * {@link #getSelectedItem()} gives back. The option value of an entry is the item's string form
 * ("" for a null item).
 */
public class ListBoxWidget<T> extends ListBox implements INeptuneWidget {

    private final List<T> items = new ArrayList<T>();

    public ListBoxWidget() {
        super();
    }

    public ListBoxWidget(boolean isMultipleSelect) {
        super();
        setMultipleSelect(isMultipleSelect);
    }

    public void addItem(String text, T item) {
        super.addItem(text, item == null ? "" : String.valueOf(item));
        items.add(item);
    }

    @Override
    public void addItem(String text) {
        super.addItem(text);
        items.add(null);
    }

    @Override
    public void insertItem(String item, String value, int index) {
        // entries added through the String API carry no item
        super.insertItem(item, value, index);
        int at = (index < 0 || index > items.size()) ? items.size() : index;
        if (items.size() < getItemCount()) {
            items.add(at, null);
        }
    }

    @Override
    public void removeItem(int index) {
        super.removeItem(index);
        items.remove(index);
    }

    @Override
    public void clear() {
        super.clear();
        items.clear();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    /**
     * @return the item of the selected entry; null when none is selected
     */
    public T getSelectedItem() {
        int index = getSelectedIndex();
        return index < 0 ? null : items.get(index);
    }

    /**
     * Selects the first entry whose item equals the given one; selects nothing when there is none.
     */
    public void setSelectedItem(T item) {
        int index = items.indexOf(item);
        setSelectedIndex(index);
    }
}
