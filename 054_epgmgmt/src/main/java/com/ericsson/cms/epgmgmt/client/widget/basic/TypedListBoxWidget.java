/*
 * Implements a single-select dropdown whose entries show text but carry a typed data object as
 * their value, exposing that value through GWT's HasValue and value change events. The caption
 * button opens an auto-hiding popup that holds an optional top widget above a scrollable list of
 * items. Clicking an item hides the popup, moves the selection and fires a change event when the
 * selected data changes. The selection is held as an index into itemList, so every getter and
 * setter resolves through getDropDownItem. reset rebuilds the list panel and container, and it
 * must run before items are added.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.UlListPanel;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic type in this class is only for the user to attach one data object
 * to each dropdown item.It is used in certain data will not be shown as the
 * visual text of the item.
 * 
 * @param <T>
 */
public class TypedListBoxWidget<T> extends Composite implements
        HasValue<T>, ErrorState {

    private final DropDownButton captionWidgetButton = new DropDownButton();
    private PopupPanel popupPanel;
    private UlListPanel ulList;

    private ClickHandler itemClickHander;
    private List<DropDownItem<T>> itemList = new ArrayList<DropDownItem<T>>();
    /**
     * reset, called from the constructor, overwrites this with -1, so nothing is selected until
     * the first item is added.
     */
    private int selectedIndex = 0;// default is 0

    private ClickHandler clickCallback;
    private boolean enable = true;

    private VerticalContainer dropdownListContainer;
    private Widget listTopWidget;
    private ScrollContainer ulListScroller = new ScrollContainer();
    private String width;

    /**
     * When false, a value change whose selection is empty (index out of range) fires no event at
     * all.
     */
    private boolean isFireNullItem = false; // by default, not fire a null item
                                            // by user click

    public TypedListBoxWidget() {
        this(null);
    }

    public TypedListBoxWidget(final IValueConverter<T> converter) {

        reset();
        itemClickHander = getClickHandler();

        captionWidgetButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                showList();
            }
        });

        initWidget(captionWidgetButton);
    }

    private void showList() {
        boolean hasItem = itemList.size() != 0;
        // The popup opens only when enabled and when there is something to show: at least one item
        // or a top widget.
        if ((hasItem || listTopWidget != null) && enable) {
            if (width == null) {
                // Without an explicit width, the list is sized from the button's rendered client
                // width at the moment it opens.
                setWidth(captionWidgetButton.getElement().getClientWidth()
                        + "px");
            }

            // A new popup is built on every open and wraps the current dropdownListContainer, so a
            // container rebuilt by reset is picked up next time.
            popupPanel = new PopupPanel();
            popupPanel.setAutoHideEnabled(true);
            popupPanel.setWidget(dropdownListContainer);
            popupPanel.showRelativeTo(captionWidgetButton);
            popupPanel.addStyleName("epg-table-noborder");
            popupPanel.addStyleName("epg-PopupPanel");

        }
    }

    /**
     * Drops all items and builds a new list panel and container. The scroller is not put back into
     * the container here; addItem does that when the first item arrives.
     */
    protected void reset() {
        itemList.clear();
        selectedIndex = -1;
        ulList = new UlListPanel();
        ulList.setStyleName("ebComponentList");
        ulList.addStyleName("epg-dropdown-listbox");
        ulListScroller.setWidget(ulList);

        captionWidgetButton.setCaption("&nbsp");

        dropdownListContainer = new VerticalContainer();
        if (listTopWidget != null) {
            dropdownListContainer.addStyleName("epg-table-noborder");
            dropdownListContainer.add(listTopWidget);
        }

        if (popupPanel != null) {
            popupPanel.setWidget(dropdownListContainer);
        }
        // The new list panel has lost its min-width style, so a width set earlier is applied
        // again.
        if (width != null) {
            setWidth(width);
        }
    }

    @Override
    public void setWidth(String width) {
        this.width = width;
        captionWidgetButton.setWidth(width);
        // Making the list at least as wide as the button keeps the dropdown from being narrower
        // than its caption.
        ulList.getElement().setAttribute("style", "min-width:" + width);
    }

    public void adjustWidth() {
        setWidth(captionWidgetButton.getElement().getClientWidth() + "px");
    }

    public DropDownItem<T> addItem(String itemText, final T data) {
        return addItem(itemText, data, null);
    }

    public DropDownItem<T> addItem(String itemText, final T data, String title) {
        DropDownItem<T> item = new DropDownItem<T>(itemText, data);
        item.addClickHandler(itemClickHander);

        if (!Strings.isNullOrEmpty(title)) {
            item.setTitle(title);
        }

        ulList.add(item);
        itemList.add(item);
        // The first item added after a reset is selected and attaches the scroller. For example,
        // after adding "A" and then "B", the caption reads "A" and the selected index stays 0.
        if (itemList.size() == 1) {
            // By default the firstItem is selected
            setSelectedIndex(0);
            dropdownListContainer.add(ulListScroller);
        }

        return item;
    }

    /**
     * Data should be the value
     */
    public boolean setSelectedItem(T data) {
        if (data == null) {
            setEmptySelected();
            return true;
        }
        // The probe item carries only the data, so indexOf finds a match through DropDownItem's
        // equality. If nothing matches, the index is -1 and the method returns false.
        DropDownItem<T> tmpItem = new DropDownItem<T>(null, data);
        return setSelectedIndex(itemList.indexOf(tmpItem));
    }

    public boolean setSelectedIndex(int index) {
        DropDownItem<T> item = getDropDownItem(index);
        // An out-of-range index leaves both the caption and selectedIndex unchanged.
        if (item == null) {
            return false;
        }
        captionWidgetButton.setCaption(item.getText());
        selectedIndex = index;
        return true;
    }

    /**
     * Will not fire change event
     */
    public void setEmptySelected() {
        // Selects the first item whose text is blank. If there is none, the current selection
        // stays.
        for (int i = 0; i < itemList.size(); i++) {
            DropDownItem<T> option = itemList.get(i);
            if (StringUtils.isBlank(option.getItemText())) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public void setValue(T value) {
        setSelectedItem(value);

    }

    public void setValue(T value, boolean fireEvents) {
        setValue(value);

        if (fireEvents) {
            fireValueChangeEvent();
        }
    }

    public void fireValueChangeEvent() {
        DropDownItem<T> item = getDropDownItem(selectedIndex);
        if (item == null) {
            // The data of an item is sent with the event. With no selection, an event with null is
            // sent only if setFireNullItem(true) was called.
            if (isFireNullItem) {
                ValueChangeEvent.fire(this, null);
            }
        } else {
            ValueChangeEvent.fire(this, item.getData());
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public T getValue() {
        return getSelectedItem();
    }

    public T getSelectedItem() {
        DropDownItem<T> item = getDropDownItem(selectedIndex);
        if (item == null) {
            return null;
        } else {
            return item.getData();
        }
    }

    /**
     * Returns the item at the given index, or null if the index is out of
     * range.
     */
    private DropDownItem<T> getDropDownItem(int index) {
        if (index >= 0 && index < itemList.size()) {
            DropDownItem<T> dropdownItem = itemList.get(index);
            return dropdownItem;
        }
        return null;
    }

    /**
     * Returns the data of the item at the given index, or null if the index is
     * out of range.
     */
    public T getItem(int index) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        DropDownItem<T> dropDownItem = getDropDownItem(index);
        if (dropDownItem == null) {
            return null;
        }
        return dropDownItem.getData();
    }

    private ClickHandler getClickHandler() {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {

                // The popup is hidden before the selection changes, so it closes even when the
                // same item is clicked again.
                if (popupPanel != null) {
                    popupPanel.hide();
                }

                int selectedItem = itemList.indexOf(event.getSource());

                T preValue = getValue();
                setSelectedIndex(selectedItem);
                // This compares the data objects by reference, so an event fires only when the
                // selected data instance differs from the one before the click.
                if (preValue != getValue()) {
                    fireValueChangeEvent();
                }

                // The callback runs after any value change event for the same click.
                if (clickCallback != null) {
                    clickCallback.onClick(event);
                }
            }
        };
    }

    public void clear() {
        // After reset, selectedIndex is -1, so the event that fires carries null and is sent only
        // when isFireNullItem is set.
        reset();
        fireValueChangeEvent();
    }

    @Override
    public HandlerRegistration addValueChangeHandler(
            ValueChangeHandler<T> valueChangeHandler) {
        return this.addHandler(valueChangeHandler, ValueChangeEvent.getType());
    }

    public int getItemCount() {
        return itemList.size();
    }

    /**
     * The enable flag blocks showList, and the disabled attribute also sets the button element's
     * own state.
     */
    public void setEnabled(boolean enable) {
        this.enable = enable;

        if (enable) {
            captionWidgetButton.getElement().removeAttribute("disabled");
        } else {
            captionWidgetButton.getElement().setAttribute("disabled",
                    "disabled");
        }
    }

    public void addClickHandler(ClickHandler clickHandler) {
        // Holds a single callback: a second call replaces the first instead of adding to it.
        clickCallback = clickHandler;
    }

    public void setListTopWidget(Widget listTopWidget) {
        this.listTopWidget = listTopWidget;
        // A reset is needed to put the widget above the list, and it also removes all existing
        // items.
        reset();
    }

    /**
     * set the isFireNullItem
     * 
     * @param isFireNullItem
     */
    public void setFireNullItem(boolean isFireNullItem) {
        this.isFireNullItem = isFireNullItem;
    }

    public void setReadOnly(boolean readOnly) {
        captionWidgetButton.setReadOnly(readOnly);
    }

    public void setHelpInfo(String info) {
        captionWidgetButton.addStyleNameToButtonWidget("epg-form-left-field");
        // The tip is bound to this composite's element, not to the inner button.
        new TipWidgetBinder().bind(getElement(), info, true);
    }

    public void setHelpInfoVisible(boolean visible) {
        new TipWidgetBinder().setVisible(getElement(), visible);
    }

    @Override
    public void setErrorState() {
        captionWidgetButton.setErrorState();
    }

    @Override
    public void setErrorState(String tip) {
        captionWidgetButton.setErrorState(tip);
    }

    @Override
    public void clearErrorState() {
        captionWidgetButton.clearErrorState();
    }
}
