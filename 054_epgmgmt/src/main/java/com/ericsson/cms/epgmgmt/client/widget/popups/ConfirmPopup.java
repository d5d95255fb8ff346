/*
 * An OK and Cancel popup at confirmation level. Both buttons only close the popup until ok or
 * cancel gives that button a handler that runs a callback and then closes. Each button keeps a
 * single registration, so a later call replaces an earlier action rather than adding to it. The
 * buttons are created by initButtonContainer during the super constructor, before this constructor
 * sets their labels and default handlers.
 */
package com.ericsson.cms.epgmgmt.client.widget.popups;

import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class ConfirmPopup extends AbsButtonPopup {
    private static final String DEFAULT_PRIMARY_BUTTON_LABEL = CONSTANTS.buttonLabelOK();
    private static final String DEFAULT_SECONDARY_BUTTON_LABEL = CONSTANTS.buttonLabelCancel();

    /**
     * These fields have no initializers because the buttons are assigned during the super
     * constructor, and an initializer would set them back to null afterwards.
     */
    private ButtonWidget okButton;
    private HandlerRegistration okHandlerRegistration;
    private ButtonWidget cancelButton;
    private HandlerRegistration cancelHandlerRegistration;

    public ConfirmPopup(String textDetailInformation) {
        super(textDetailInformation);
        okButtonLabel(DEFAULT_PRIMARY_BUTTON_LABEL);
        cancelButtonLabel(DEFAULT_SECONDARY_BUTTON_LABEL);

        okHandlerRegistration = okButton.addClickHandler(createDefaultCloseButtonClickHandler());
        cancelHandlerRegistration = cancelButton.addClickHandler(createDefaultCloseButtonClickHandler());

        confirmLevel();
    }

    public ConfirmPopup ok(final CallbackAction action) {
        // Removing the previous registration first keeps one handler on the button; without it, a
        // click would also run the older action or close handler.
        okHandlerRegistration.removeHandler();
        okHandlerRegistration = okButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The callback runs before hide, so if it throws the popup stays open.
                action.doAction();
                hide();
            }
        });

        return this;
    }

    public ConfirmPopup cancel(final CallbackAction action) {
        cancelHandlerRegistration.removeHandler();
        cancelHandlerRegistration = cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                action.doAction();
                hide();
            }
        });

        return this;
    }

    public ConfirmPopup okButtonLabel(String text) {
        okButton.setText(text);
        return this;
    }
    
    public ConfirmPopup cancelButtonLabel(String text) {
        cancelButton.setText(text);
        return this;
    }

    public ConfirmPopup okButtonColor(ButtonColor color) {
        // Drops the style reported by getStyleName, then adds the color's classes, each list
        // including "ebBtn".
        okButton.removeStyleName(okButton.getStyleName());
        for (String style : color.getStyleName()) {
            okButton.addStyleName(style);
        }

        return this;
    }

    public ConfirmPopup cancelButtonColor(ButtonColor color) {
        cancelButton.removeStyleName(cancelButton.getStyleName());
        for (String style : color.getStyleName()) {
            cancelButton.addStyleName(style);
        }

        return this;
    }

    @Override
    protected void initButtonContainer() {
        okButton = new ButtonWidget();
        cancelButton = new ButtonWidget();
        // setStyleName replaces any style already on the widget with the base class. Only OK then
        // gets dark blue, and Cancel keeps plain "ebBtn".
        okButton.setStyleName("ebBtn");
        cancelButton.setStyleName("ebBtn");

        okButtonColor(ButtonColor.DARK_BLUE);
        buttonContainer.addStyleName("ebDialogBox-actionBlock");
        buttonContainer.add(okButton);
        buttonContainer.add(cancelButton);
    }

    @Override
    public ConfirmPopup primaryText(String textTitle) {
        super.primaryText(textTitle);
        return this;
    }

    @Override
    public ConfirmPopup messageType(PopupMessageType msgType) {
        super.messageType(msgType);
        return this;
    }

    public ConfirmPopup confirmLevel() {
        messageType(PopupMessageType.CONFIRMATION);
        return this;
    }

    public ButtonWidget getOkButton() {
        return okButton;
    }
}
