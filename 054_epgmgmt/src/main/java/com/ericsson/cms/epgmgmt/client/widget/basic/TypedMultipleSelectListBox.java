/*
 * Offers a dropdown of checkboxes, one per data object, and keeps the list of checked objects. The
 * caption button, built first, anchors an auto-hiding popup that holds a scrollable table. The
 * chosen items are gathered from the checkboxes only when the popup closes or checkAll runs, and
 * each time the caption is updated to a count message. Construction follows a fixed order: button,
 * list and popup, close handler, then hiding the popup.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.CustomScrollPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.ArrayList;
import java.util.List;

public class TypedMultipleSelectListBox<T> extends Composite implements
        ErrorState {

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
    /**
     * Read once at construction and used again whenever nothing is selected.
     */
    private final String defaultDisplayMsg = constants
            .defaultMultiBoxDisplayMsg();
    private DropDownButton captionWidget;
    private PopupContainer popupPanel;
    private CustomScrollPanel scroll;
    private FlexTable listItems;
    private List<T> selectedItems = new ArrayList<T>();

    private String displayMsg = defaultDisplayMsg;
    private String listItemsWidthStyleName = "epg-multi-select-box-width";
    private String checkBoxLabelWidthStyleName = "epg-multi-select-box-label-width";

    public TypedMultipleSelectListBox(List<T> data, boolean isLongText) {
        // The style names must be swapped before initContent, because addStyleNames and initData
        // read these fields.
        if (isLongText) {
            listItemsWidthStyleName = "epg-multi-select-box-width-long";
            checkBoxLabelWidthStyleName = "epg-multi-select-box-label-width-long";
        }
        initContent(data);
    }

    public TypedMultipleSelectListBox(List<T> data) {
        initContent(data);
    }

    protected void initContent(List<T> data) {
        // The button must exist before initListItems, since the popup is positioned relative to
        // it.
        initDropDownButton();
        initListItems(data);
        bindEvent();
        // initListItems shows the popup so its elements render and adjustHeight can measure client
        // heights, and this hides it again.
        popupPanel.hide();
    }

    private void initDropDownButton() {
        captionWidget = new DropDownButton(true);
        captionWidget.addStyleName("epg-multi-select-button-width");
        captionWidget.addClickHandler(getClickHandler());
        captionWidget.setCaption(displayMsg);
        captionWidget.setTitle(displayMsg);
        initWidget(captionWidget);
    }

    private ClickHandler getClickHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                showListItems();
            }
        };
    }

    protected void showListItems() {
        popupPanel.showRelativeTo(captionWidget);
        popupPanel.show();
    }

    private void initListItems(List<T> data) {
        popupPanel = new PopupContainer();
        popupPanel.setAutoHideEnabled(true);
        // Showing the popup attaches the table to the document. Detached elements report a client
        // height of 0.
        popupPanel.showRelativeTo(captionWidget);

        scroll = new CustomScrollPanel();
        scroll.removeHorizontalScrollbar();
        listItems = new FlexTable();
        scroll.add(listItems);
        popupPanel.setWidget(scroll);
        addStyleNames();

        initData(data);
        adjustHeight();
    }

    private void addStyleNames() {
        popupPanel.addStyleName("epg-table-noborder");
        popupPanel.addStyleName("epg-PopupPanel");

        scroll.addStyleName("epg-multi-select-box-scroll");
        scroll.addStyleName(listItemsWidthStyleName);
        listItems.addStyleName(listItemsWidthStyleName);
    }

    private void adjustHeight() {
        // A scroll area taller than the table shrinks to fit. For example, with a 200px scroll
        // area and a 120px table, the scroll area is set to 120px.
        if (scroll.getElement().getClientHeight() > listItems.getElement()
                .getClientHeight()) {
            scroll.setHeight(listItems.getElement().getClientHeight() + "px");
        } else {
            scroll.addStyleName(listItemsWidthStyleName);
        }
    }

    private void initData(List<T> data) {

        int row = 0;

        // Each object fills one row in column 0, labelled by its toString. A null list or null
        // element throws here.
        for (T oneItem : data) {
            String label = oneItem.toString();
            CheckBoxWidget listBoxItem = new CheckBoxWidget(label);
            listBoxItem.addStyleName("epg-quick-export-text-ellipsis");
            listBoxItem.addStyleName(checkBoxLabelWidthStyleName);
            // The object is stored on the checkbox so the close handler and checkAll can read it
            // back.
            listBoxItem.setData(oneItem);
            listBoxItem.setTitle(label);
            listItems.setWidget(row++, 0, listBoxItem);

        }
    }

    /**
     * Returns the live internal list. It reflects checkbox changes only after the popup closes or
     * checkAll runs, and changes made by callers alter the widget's state.
     */
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    private void bindEvent() {
        popupPanel.addCloseHandler(new CloseHandler<PopupPanel>() {
            @SuppressWarnings("unchecked")
            public void onClose(CloseEvent<PopupPanel> event) {

                int items = listItems.getRowCount();
                // The selection is rebuilt from scratch in row order, so unchecked boxes drop out.
                // Each cell in column 0 must hold a CheckBoxWidget.
                selectedItems.clear();

                for (int i = 0; i < items; i++) {
                    CheckBoxWidget item = (CheckBoxWidget) listItems
                            .getWidget(i, 0);
                    if (item.getValue()) {
                        selectedItems.add((T) item.getData());
                    }
                }
                setDisplayInfo();
            }
        });
    }

    protected void setDisplayInfo() {
        int counts = selectedItems.size();
        if (counts > 0) {
            // The count is passed as text. For example, three checked items give
            // selectedMultiBoxDisplayMsg("3").
            displayMsg = constantsMsg.selectedMultiBoxDisplayMsg(String
                    .valueOf(counts));
        } else {
            displayMsg = defaultDisplayMsg;
        }
        captionWidget.setCaption(displayMsg);
        // The title matches the caption so the full text shows on hover.
        captionWidget.setTitle(displayMsg);
    }

    public void checkAll() {
        int rows = listItems.getRowCount();
        selectedItems.clear();

        for (int i = 0; i < rows; i++) {
            CheckBoxWidget item = (CheckBoxWidget) listItems.getWidget(i, 0);
            item.setValue(true);
            // The list is rebuilt here at once instead of waiting for the popup to close.
            selectedItems.add((T) item.getData());
        }

        setDisplayInfo();
    }

    public void setHelpInfo(String info) {
        captionWidget.addStyleNameToButtonWidget("epg-form-left-field");
        new TipWidgetBinder().bind(getElement(), info, true);
    }

    public void setHelpInfoVisible(boolean visible) {
        new TipWidgetBinder().setVisible(getElement(), visible);
    }

    public void addStyleNameToButtonWidget(String styleName) {
        captionWidget.addStyleName(styleName);
    }

    public void addStypleNameToListBox(String styleName) {
        listItems.addStyleName(styleName);
    }

    @Override
    public void setErrorState() {
        captionWidget.setErrorState();
    }

    @Override
    public void setErrorState(String tip) {
        // The tip goes into the button title before the error style is set, whereas the
        // no-argument form leaves the title alone.
        captionWidget.setButtonTitle(tip);
        captionWidget.setErrorState();
    }

    @Override
    public void clearErrorState() {
        captionWidget.clearErrorState();
    }

}
