/*
 * Converts between a task and its name. Parsing a string yields a new task with only the name set,
 * and a null task formats as null.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

public class UITaskConverter implements IValueConverter<UITask> {

    @Override
    public UITask getTypedValue(String value) throws ValueFormatException {
	UITask task = new UITask();
	task.setName(value);
	return task;
    }

    @Override
    public String getStringValue(UITask typedValue) {
	return typedValue == null ? null : typedValue.getName();
    }
}
