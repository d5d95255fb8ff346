/*
 * Pairs a date-pattern drop-down with a field picker for a copy-to-date action, placed side by
 * side in one horizontal container. The pattern choice passes through setValue and getValue, and
 * the chosen field passes through setFieldValue and getFieldValue. Validation looks only at the
 * field picker.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGNormalizationActionField;
import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class CopyToDateValueWidget extends ComplicatedValueWidget {

    private EPGNormalizationActionField field;
    private DatePatternWidget datePatternWidget;
    private static final String MESSAGE_STYLE = "big-txt-box";
    private static final String SMALL_TEXT = "small-txt";

    /**
     * Builds the layout and creates the field picker for the table of the given field definition,
     * then applies initField as the initial pattern text. setValue has to come last because it
     * writes into the pattern widget created above.
     */
    public CopyToDateValueWidget(IFieldTreeObject val, String initField) {
        HorizontalContainer container = new HorizontalContainer();
        container.setSpacing(5);
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        datePatternWidget = new DatePatternWidget();
        container.add(datePatternWidget);
        field = new EPGNormalizationActionField(val.getFieldDefinition().getTableName(), new StringDataType());
        field.addStyleName(MESSAGE_STYLE);
        field.addStyleName(SMALL_TEXT);
        container.add(field);
        setWidget(container);
        setValue(initField);
    }

    @Override
    public void clearErrorState() {
        field.clearErrorState();
    }

    @Override
    public void setErrorState() {
        field.setErrorState();
    }

    @Override
    public boolean validate() {
        // Any earlier error is cleared first, so a field picker that is now valid loses its
        // highlight; the pattern widget is not checked.
        clearErrorState();
        boolean result = field.getSelectedField() != null;

        if (!result)
            setErrorState();
        return result;
    }

    @Override
    public void setValue(String val) {
        datePatternWidget.setValue(val);
    }

    @Override
    public String getValue() {
        return datePatternWidget.getValue();
    }

    @Override
    public void setFieldValue(String val) {
        // Null or empty input leaves the current field selection unchanged.
        if (!Strings.isNullOrEmpty(val)) {
            field.setFieldItem("EPG", val, "", UIFieldType.EPG);
        }
    }

    @Override
    public String getFieldValue() {
        // Expects a selected field; validate returns false when there is none.
        return field.getSelectedField().getField();
    }
}
