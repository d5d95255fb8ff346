/*
 * Shows the chosen field as a drop-down caption and hands field picking to a selector. A click on
 * the caption goes to the selector, which reports choices back here so that the caption and its
 * tooltip show the field's full display name. Selection handlers, the selected field and field
 * lookups are all delegated to the selector, so outside code that adds a handler here is listening
 * to the selector.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.widget.basic.DropDownButton;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class EPGNormalizationActionField extends SimpleContainer implements SelectionHandler<IFieldTreeObject>,
        HasSelectionHandlers<IFieldTreeObject> {
    private DropDownButton captionWidget;
    private EPGActionFieldSelector selector;

    /**
     * Defaults to an editable selector.
     */
    public EPGNormalizationActionField() { this(false); }

    public EPGNormalizationActionField(String tableName, UIFieldDataType dataType) {
        this(tableName, dataType, false);
    }

    public EPGNormalizationActionField(boolean readOnly) {
        // This widget registers itself as the selector's selection handler; the selector must
        // exist before initializeTextBox, which wires it as the caption's click handler.
        selector = new EPGNormalizationActionFieldSelector(this, readOnly);
        initializeTextBox();
    }

    public EPGNormalizationActionField(String tableName, UIFieldDataType dataType, boolean readOnly) {
        selector = new EPGNormalizationActionFieldSelector(this, tableName, dataType, readOnly);
        initializeTextBox();
    }

    private void initializeTextBox() {
        captionWidget = new DropDownButton(true);
        captionWidget.addStyleName("black-txt");
        captionWidget.addStyleName("small-txt");
        captionWidget.setWidth("230px");
        captionWidget.addClickHandler(selector);
        setWidget(captionWidget);
    }

    public void setDisplayWidgetWidth(String width) {
        captionWidget.setWidth(width);
    }

    public void onSelection(SelectionEvent<IFieldTreeObject> event) {
        IFieldTreeObject fieldObject = event.getSelectedItem();
        // Removes any "pinkbox" marking and shows the full display name both as caption and as
        // tooltip.
        captionWidget.removeStyleName("pinkbox");
        captionWidget.setCaption(fieldObject.getFullDisplayName());
        captionWidget.setTitle(fieldObject.getFullDisplayName());
    }

    public HandlerRegistration addSelectionHandler(SelectionHandler<IFieldTreeObject> handler) {
        return selector.addSelectionHandler(handler);
    }

    public void setErrorState() {
        captionWidget.setErrorState();
    }

    public void clearErrorState() {
        captionWidget.clearErrorState();
    }

    public IFieldTreeObject getSelectedField() {
        return selector.getSelectedField();
    }

    /**
     * Returns false when the selector finds no matching field, which callers use to raise a
     * warning.
     */
    public boolean setFieldItem(String assetType, String xpath, String rootxpath, UIFieldType fieldType) {
        return selector.setFieldItem(assetType, xpath, rootxpath, fieldType);
    }

    public EPGActionFieldSelector getSelector() {
        return selector;
    }

    /**
     * Selects a given tree object directly instead of looking it up by xpath.
     */
    public boolean setFieldItem(IFieldTreeObject field) {
        return selector.setFieldItem(field);
    }
}
