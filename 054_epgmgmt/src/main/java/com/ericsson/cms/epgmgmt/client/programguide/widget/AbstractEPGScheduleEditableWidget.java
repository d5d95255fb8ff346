/*
 * Narrows the editable frame to schedules: the edit toggle is allowed only when the schedule's
 * program already has an id. It also supplies helpers for read-only text boxes and for checkbox
 * change checks.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TextBoxBase;

public abstract class AbstractEPGScheduleEditableWidget extends AbstractEPGEditableWidget<UiSchedule> {

    public AbstractEPGScheduleEditableWidget(UiSchedule dataObj, String tabName) {
        super(dataObj, tabName);
    }

    public AbstractEPGScheduleEditableWidget(UiSchedule dataObj, String tabName, ClickHandler parentUpdateListener) {
        super(dataObj, tabName, parentUpdateListener);
    }

    @Override
    protected boolean isEditable() {
        // the schedule can not be edited if its program has no id yet.
        if (StringUtils.isBlank(dataObj.getUiProgram().getProgramId())) {
            return false;
        }

        return true;
    }

    protected void setTextBoxEditable(final TextBoxBase textBoxBase, final boolean isEditable) {
        // A read-only box also gets the grey background style, and enabling editing removes it
        // again.
        textBoxBase.setReadOnly(!isEditable);

        if (isEditable) {
            textBoxBase.removeStyleName("epg-text-grey-background");
        } else {
            textBoxBase.addStyleName("epg-text-grey-background");
        }
    }

    protected boolean isCheckboxChanged(Boolean originalValue, Boolean updateValue) {
        // A null original returns the update value itself, so true counts as changed; otherwise
        // equals decides, so an original true against a null update counts as changed.
        return originalValue == null ? updateValue : !originalValue.equals(updateValue);
    }
}
