/*
 * Turns GWT DOM and logical events from the text box, the popup and the picker into calls on an
 * IDateBoxClickHandler. It decides when typed text is re-parsed and when the picker opens or
 * closes.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.Date;

public class EpgDateBoxHandler implements ValueChangeHandler<Date>, FocusHandler, BlurHandler, ClickHandler, KeyDownHandler,
        CloseHandler<PopupPanel> {

    private IDateBoxClickHandler handler;

    public EpgDateBoxHandler(IDateBoxClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onBlur(final BlurEvent event) {
        // A blur while the popup is showing skips re-parsing; the text is re-parsed when the popup
        // closes instead.
        if (!handler.isPickerOnShow()) {
            handler.onTextBoxUpdate();
        }
    }

    @Override
    public void onClick(final ClickEvent event) {
        handler.onDisplayPicker();
    }

    @Override
    public void onClose(final CloseEvent<PopupPanel> event) {
        // Closing the popup re-parses the text, except while allowPickerPopup is false after a
        // date was just picked.
        if (handler.allowPickerPopup()) {
            handler.onTextBoxUpdate();
        }
    }

    @Override
    public void onFocus(final FocusEvent event) {
        handler.onFocusPicker();
    }

    @Override
    public void onKeyDown(final KeyDownEvent event) {
        // Tab and Enter have no break, so they re-parse through onTextBoxUpdate and then also run
        // onPickerKeyUp, which hides the popup and parses again with error display. Escape and Up
        // do only the second step, Down opens the picker, and other keys are ignored.
        switch (event.getNativeKeyCode()) {
        case KeyCodes.KEY_TAB:
        case KeyCodes.KEY_ENTER:
            handler.onTextBoxUpdate();
        case KeyCodes.KEY_ESCAPE:
        case KeyCodes.KEY_UP:
            handler.onPickerKeyUp();
            break;
        case KeyCodes.KEY_DOWN:
            handler.onDisplayPicker();
            break;
        default:
            break;
        }
    }

    @Override
    public void onValueChange(final ValueChangeEvent<Date> event) {
        handler.setValueChange(event.getValue());
    }
}
