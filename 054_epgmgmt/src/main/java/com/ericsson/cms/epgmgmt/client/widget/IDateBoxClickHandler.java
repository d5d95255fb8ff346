/*
 * Callbacks that EpgDateBoxHandler invokes to re-parse text, show or hide the picker, and query
 * popup state.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import java.util.Date;

public interface IDateBoxClickHandler {

    void onTextBoxUpdate();

    void onDisplayPicker();

    void onFocusPicker();

    void onPickerKeyUp();

    void setValueChange(Date dateValue);

    boolean allowPickerPopup();

    boolean isPickerOnShow();

}
