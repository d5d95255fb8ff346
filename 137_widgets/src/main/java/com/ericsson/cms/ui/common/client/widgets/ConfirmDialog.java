/*
 * Builds a titled confirmation dialog that shows a message above a centred row of two buttons, yes
 * then no. Each button's click handler hides the dialog first and then runs that button's command,
 * if one was given. The commands are captured by the handlers when the dialog is built, so a
 * dialog keeps the same actions for its whole life.
 */
package com.ericsson.cms.ui.common.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class ConfirmDialog extends DialogBoxContainer
{
    private static final String STYLE_CONFIRM_DIALOG_BOX = "confirmDialogBox";
    private static final String STYLE_DIALOG_BOX_BUTTON_PANEL = "confirmDialogBoxButtonPanel";

    
    /**
     * Passes a null no-command, so the no button here only closes the dialog.
     */
    public ConfirmDialog (String title, String message, String yesText, String noText, final Command yesCommand)
    {
        this(title, message, yesText, noText, yesCommand, null);
    }
    
    public ConfirmDialog (String title, String message, String yesText, String noText, final Command yesCommand, final Command noCommand)
    {
        super(false, true);
        addStyleName(STYLE_CONFIRM_DIALOG_BOX);
        
        setText(title);

        final ButtonWidget yesButton = new ButtonWidget(yesText);
        // Swaps the default GWT button style for the ebBtn classes; only the yes button also gets
        // the green colour class.
        yesButton.removeStyleName("gwt-Button");
        yesButton.addStyleName("ebBtn");
        yesButton.addStyleName("ebBtn_color_green");
        yesButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(
                    ClickEvent event)
            {
                // Hiding comes before the command, so the dialog is already closed while the
                // command runs, and it stays closed even if the command throws.
                hide();
                
                // A null command is allowed: the click then only closes the dialog.
                if (yesCommand != null)
                {
                    yesCommand.execute();
                }
            }
        });

        final ButtonWidget noButton = new ButtonWidget(noText);
        noButton.removeStyleName("gwt-Button");
        noButton.addStyleName("ebBtn");
        noButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(
                    ClickEvent event)
            {
                // Same order as the yes handler: hide first, then the optional no-command.
                hide();
                
                if (noCommand != null)
                {
                    noCommand.execute();
                }
            }
        });

        // The label goes above the button panel in a vertical container, and each cell is centred.
        VerticalContainer container = new VerticalContainer();

        LabelWidget label = new LabelWidget(message);

        HorizontalContainer buttonPanel = new HorizontalContainer();
        buttonPanel.addStyleName("cms_button_container");
        buttonPanel.addStyleName(STYLE_DIALOG_BOX_BUTTON_PANEL);
        
        buttonPanel.add(yesButton);
        buttonPanel.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_CENTER);

        buttonPanel.add(noButton);
        buttonPanel.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_CENTER);

        container.add(label);
        container.add(buttonPanel);

        container.setCellHorizontalAlignment(label, VerticalContainer.ALIGN_CENTER);
        container.setCellHorizontalAlignment(buttonPanel, VerticalContainer.ALIGN_CENTER);
        
        // The finished vertical container becomes the dialog's only content.
        this.setWidget(container);
    }
}
