/*
 * Asks a yes or no question in a dialog whose Yes and No buttons each hide the dialog and then run
 * their command if one was given. The question is set as the dialog's text and the two buttons
 * form its only widget. The caller centers and shows it, as CISInfoTab.confirm does.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * Class to display confirm action dialogue
 */
public class ConfirmDialog extends DialogBoxContainer {
   
    private static final String STYLE_CONFIRM_DIALOG_BOX = "confirmDialogBox";
    private static final String STYLE_DIALOG_BOX_BUTTON_PANEL = "confirmDialogBoxButtonPanel";
    
    private SitesConstants constants = GWT.create(SitesConstants.class);
    
    /**
     * Constructor
     * 
     * @param questionText
     *            text of question
     * @param yesCommand
     *            command to execute on Yes
     * @param noCommand
     *            command to execute on No
     */
    public ConfirmDialog(String questionText, final Command yesCommand, final Command noCommand) {
        super(false, true);
       
        addStyleName(STYLE_CONFIRM_DIALOG_BOX);
        
        // The question goes in through setText; the button row below is the dialog's content.
        setText(questionText);

        ButtonWidget yesButton = new ButtonWidget(constants.buttonLabelYes());
        yesButton.removeStyleName("gwt-Button");
        yesButton.addStyleName("ebBtn");
        yesButton.addStyleName("ebBtn_color_green");
        yesButton.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        // Hiding comes before the command, so the dialog is gone even if the
                        // command opens other UI or fails; a null command makes the button only
                        // close the dialog.
                        hide();
                        if (yesCommand != null) {
                            yesCommand.execute();
                        }
                    }
                });

        ButtonWidget noButton = new ButtonWidget(constants.buttonLabelNo());
        noButton.removeStyleName("gwt-Button");
        noButton.addStyleName("ebBtn");
        noButton.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        hide();
                        if (noCommand != null) {
                            noCommand.execute();
                        }
                    }
                });
        
        final HorizontalContainer buttonPanel = new HorizontalContainer();
        buttonPanel.addStyleName("cms_button_container");
        buttonPanel.addStyleName(STYLE_DIALOG_BOX_BUTTON_PANEL);
        // The button row is the dialog's single widget; Yes is aligned right in its cell and No
        // left, so the two buttons meet in the middle.
        setWidget(buttonPanel);
        buttonPanel.add(yesButton);
        buttonPanel.setCellHorizontalAlignment(yesButton, HasHorizontalAlignment.ALIGN_RIGHT);
        buttonPanel.add(noButton);
        buttonPanel.setCellHorizontalAlignment(noButton, HasHorizontalAlignment.ALIGN_LEFT);
    }

}
