/*
 * Editable row for one name/value generic in a dynamic list: two text boxes limited to 200
 * characters, plus an add/remove action bar. The constructor calls the overridable buildGUI before
 * initWidget, so subclasses can replace the row content. The one-argument constructor then fills
 * the boxes from a UIGeneric, whose identity fields getModel later copies into a new object along
 * with the trimmed text.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIGeneric;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicRow;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicRowActionButtonBar;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.List;

public class UIGenericDataPanel extends Composite implements DynamicRow<UIGeneric> {

    protected HorizontalContainer hp;
    private TextBoxWidget nameWidget;
    private TextBoxWidget valueWidget;
    private UIGeneric uiGeneric;

    private final DynamicRowActionButtonBar actionButtonBar = new DynamicRowActionButtonBar();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
    protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private static final int MAX_NAME_LENGTH = 200;
    private static final int MAX_VALUE_LENGTH = 200;

    public UIGenericDataPanel() {
        hp = new HorizontalContainer();
        hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        buildGUI();

        initWidget(hp);
        // The action bar starts hidden; the enable and disable methods only forward to it.
        actionButtonBar.setVisible(false);
        addActionBar();
    }

    public UIGenericDataPanel(UIGeneric generic) {
        this();
        this.uiGeneric = generic;
        nameWidget.setValue(generic.getName());
        valueWidget.setValue(generic.getValue());
    }

    protected void buildGUI() {
        nameWidget = new TextBoxWidget();
        valueWidget = new TextBoxWidget();

        nameWidget.setMaxLength(MAX_NAME_LENGTH);
        valueWidget.setMaxLength(MAX_VALUE_LENGTH);

        hp.add(nameWidget);
        hp.add(valueWidget);

        // The classes go on the parent cell inside the horizontal container, so the stylesheet
        // sizes the columns, and the boxes then fill their cells at 100% width.
        nameWidget.getElement().getParentElement().addClassName("pg_generic_name");
        valueWidget.getElement().getParentElement().addClassName("pg_generic_value");

        nameWidget.setWidth("100%");
        valueWidget.setWidth("100%");
    }

    private void addActionBar() {
        // After buildGUI the container already holds the two column widgets, so the bar is
        // detached from hp before it is attached again.
        if (hp.getWidgetCount() > 1) {
            actionButtonBar.detach(hp);
        }

        actionButtonBar.attach(hp);
    }

    public List<String> validate() {
        // Old error marks are cleared first, so a field fixed since the last check no longer shows
        // as invalid.
        clearValidationError();

        List<String> errorMessages = new ArrayList<String>();

        // Only the name is required; a blank value passes, and an empty list means the row is
        // valid.
        if (StringUtils.isBlank(nameWidget.getValue())) {
            errorMessages.add(constantsMsg.GenericRecordNameNotEmpty());
            nameWidget.setErrorState(constantsMsg.GenericRecordNameNotEmpty());
        }

        return errorMessages;
    }

    public void setErrorStatus(boolean status) {
        if (status) {
            // The message-less setErrorState marks both boxes without naming a specific problem.
            nameWidget.setErrorState();
            valueWidget.setErrorState();
        } else {
            clearValidationError();
        }
    }

    public void clearValidationError() {
        nameWidget.clearErrorState();
        valueWidget.clearErrorState();
    }

    public UIGeneric getModel() {

        // A new UIGeneric is returned rather than the one passed to the constructor. It keeps that
        // generic's provider id, id and asset, so the one-argument constructor must have been
        // used.
        UIGeneric newUiGeneric = new UIGeneric();
        newUiGeneric.setProviderId(uiGeneric.getProviderId());
        newUiGeneric.setId(uiGeneric.getId());
        newUiGeneric.setAsset(uiGeneric.getAsset());

        // Names and values are trimmed here, so surrounding spaces typed by the user never reach
        // the model.
        newUiGeneric.setName(StringUtils.trim(nameWidget.getValue()));
        newUiGeneric.setValue(StringUtils.trim(valueWidget.getValue()));

        return newUiGeneric;
    }

    public void enableAddButton(ClickHandler clickHandler) {
        actionButtonBar.enableAddAction(clickHandler);
    }

    public void disableAddButton() {
        actionButtonBar.disableAddAction();
    }

    public void disableRemoveButton() {
        actionButtonBar.disableRemoveAction();
    }

    public void enableRemoveButton(ClickHandler clickHandler) {
        actionButtonBar.enableRemoveAction(clickHandler);
    }

    public boolean isTitle() {
        return false;
    }

    /**
     * Read-only boxes also get a grey background, so users can see they cannot be edited.
     */
    private void setFieldsEditable(TextBoxWidget textBoxWidget, boolean isEditable) {
        textBoxWidget.setReadOnly(!isEditable);
        if (isEditable) {
            textBoxWidget.removeStyleName("epg-text-grey-background");
        } else {
            textBoxWidget.addStyleName("epg-text-grey-background");
        }
    }

    public void enableUpdate(boolean isEditable) {
        setFieldsEditable(nameWidget, isEditable);
        setFieldsEditable(valueWidget, isEditable);
    }
}
