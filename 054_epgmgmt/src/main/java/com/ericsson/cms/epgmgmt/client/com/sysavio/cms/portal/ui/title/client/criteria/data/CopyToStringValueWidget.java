/*
 * Pairs a substring editor with a field picker for a copy-to-string action. The substring editor's
 * limit starts at the maximum length of the given field definition. A selection handler registered
 * at construction resets that limit whenever the user picks another field. setValue and getValue
 * carry the substring settings, setFieldValue and getFieldValue carry the chosen field, and
 * validate checks the picker before the substring editor.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGNormalizationActionField;
import com.google.common.base.Strings;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class CopyToStringValueWidget extends ComplicatedValueWidget {
    private EPGNormalizationActionField field;
    private static final String MESSAGE_STYLE = "big-txt-box";
    private static final String SMALL_TEXT = "small-txt";
    private SubstringWidget substringWidget;

    public CopyToStringValueWidget(IFieldTreeObject val, String initField) {
        HorizontalContainer container = new HorizontalContainer();
        container.setSpacing(5);
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        // The initial limit comes from the field passed in, not from any field selected later.
        substringWidget = new SubstringWidget(val.getFieldDefinition().getMaxLength());
        container.add(substringWidget);
        field = new EPGNormalizationActionField(val.getFieldDefinition().getTableName(), new StringDataType());
        field.addStyleName(MESSAGE_STYLE);
        field.addStyleName(SMALL_TEXT);
        container.add(field);
        setWidget(container);
        addEventHandlers();
        // setValue is final, so this constructor call always runs the body below rather than a
        // subclass override.
        setValue(initField);
    }

    private void addEventHandlers() {
        field.addSelectionHandler(new FieldSelectionHandler());
    }

    @Override
    public boolean validate() {
        // A missing field marks only the picker and returns at once, so the substring editor is
        // not validated in that case.
        if (field.getSelectedField() == null) {
            field.setErrorState();
            return false;
        } else {
            field.clearErrorState();
        }
        return substringWidget.validate();
    }

    @Override
    public final void setValue(String val) {
        substringWidget.setValue(val);
    }

    @Override
    public String getValue() {
        return substringWidget.getValue();
    }

    @Override
    public void setFieldValue(String val) {
        // Null or empty input keeps the current selection.
        if (!Strings.isNullOrEmpty(val)) {
            field.setFieldItem("EPG", val, "", UIFieldType.EPG);
        }
    }

    @Override
    public String getFieldValue() {
        // Expects a selected field; validate reports false when there is none.
        return field.getSelectedField().getField();
    }

    public void setErrorState(TextBoxWidget valueBox) {
        // Marks the given text box as in error by setting a fixed background colour directly on
        // its element.
        valueBox.getElement().getStyle().setBackgroundColor("#ffcccc");
    }

    /**
     * Adjusts the substring limits to the maximum length of the newly selected field.
     */
    private final class FieldSelectionHandler implements SelectionHandler<IFieldTreeObject> {
        @Override
        public void onSelection(SelectionEvent<IFieldTreeObject> event) {
            IFieldTreeObject val = event.getSelectedItem();
            // The selected field's maximum length becomes the substring editor's new limit.
            substringWidget.setMaxLength(val.getFieldDefinition().getMaxLength());
        }
    }

}
