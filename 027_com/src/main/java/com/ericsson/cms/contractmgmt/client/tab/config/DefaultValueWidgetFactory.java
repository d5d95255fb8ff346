package com.ericsson.cms.contractmgmt.client.tab.config;

import java.util.List;

import com.ericsson.cms.contractmgmt.client.customfield.FieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

/**
 * Creates the widget a user-defined field's default value is entered in: a list of the drop-down's
 * entries (with an empty choice) for a drop-down field, else a text box (of at most maxChars
 * characters when given). The value is the text the field stores.
 */
public class DefaultValueWidgetFactory {

    public DataTypeWidget<?> createDefaultValueWidget(FieldTypeEnum fieldType, boolean isDropDown,
            List<UiKeyName> entries, String defaultValue, Integer maxChars) {
        DataTypeWidget<String> widget;
        if (isDropDown) {
            TypedListBoxWidget<String> list = new TypedListBoxWidget<String>(new StringConverter());
            list.addItem("", "");
            if (entries != null) {
                for (UiKeyName entry : entries) {
                    list.addItem(entry.getName(), entry.getName());
                }
            }
            widget = list;
        } else {
            TypedTextBoxWidget<String> box = new TypedTextBoxWidget<String>(new StringConverter());
            if (maxChars != null) {
                box.setMaxLength(maxChars.intValue());
            }
            widget = box;
        }
        if (defaultValue != null) {
            widget.setTextValue(defaultValue);
        }
        return widget;
    }
}
