/*
 * Lets the user pick an action on failure and then edit the retry attempt count and the wait time
 * in seconds. A list box of UIActionOnFailureOption values sits above a form that
 * drawRetryConfFields rebuilds from scratch each time. setData fills the list and draws with the
 * given values, and every list change redraws with 5 and 5. The numbers are read back as raw text
 * through the getters. The two text boxes are created once and moved into each new form.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UIActionOnFailureOption;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * UI panel for the Retry Configuration Panel
 */
public class RetryConfPanel extends Composite {
    private VerticalContainer mainPanel;
    private HorizontalContainer listBoxContainer;
    private ListBoxWidget<UIActionOnFailureOption> retryActionListBox;
    private FormContainer form;
    private SitesConstants constants = (SitesConstants) GWT.create(SitesConstants.class);
    private LabelWidget retryAttemptLabel, retryWaitTimeLabel;
    /**
     * These two boxes last for the panel's lifetime and are re-added to every rebuilt form. Their
     * text must therefore be reset on each redraw, or hidden fields would still report old values.
     */
    private TextBoxWidget retryAttemptTextWidget = new TextBoxWidget(), retryWaitTimeTextWidget = new TextBoxWidget();
    private HorizontalContainer retryWaitTimeValueWidget;
    
	public RetryConfPanel() {
		mainPanel = new VerticalContainer();
		listBoxContainer = new HorizontalContainer();
		listBoxContainer.setSpacing(1);
		mainPanel.add(listBoxContainer);
		retryActionListBox = new ListBoxWidget<UIActionOnFailureOption>();
		retryActionListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Any selection change redraws with 5 attempts and 5 seconds, replacing whatever
                // was typed.
                drawRetryConfFields(5, 5);
            }
        });
		listBoxContainer.add(retryActionListBox);
		form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
		mainPanel.add(form);
		initWidget(mainPanel);
	}
	
    /**
     * Empties the list and removes the retry rows. Through setData, the form is therefore rebuilt
     * twice per call.
     */
    private void clear() {
        retryActionListBox.clear();
        drawRetryConfFields(null, null);
    }
    
    public void setData(UIActionOnFailureOption selectedAction, Integer retryAttemps, Integer retryWaitTime) {
        clear();
        // A blank first entry, added with a null value, allows no action to be chosen. The enum
        // names follow in declaration order.
        retryActionListBox.addItem("", null);
        for (UIActionOnFailureOption action : UIActionOnFailureOption.values()) {
            retryActionListBox.addItem(action.name(), action);
        }

        // The selection must be set before drawing, because drawRetryConfFields reads it to decide
        // whether to show the rows.
        retryActionListBox.setSelectedItem(selectedAction);
        drawRetryConfFields(retryAttemps, retryWaitTime);      
    }
    
    public UIActionOnFailureOption getActionOnFailure() {
        return (UIActionOnFailureOption) retryActionListBox.getSelectedItem();
    }
    
    /**
     * Returns unparsed text, so callers must convert and check it. When the rows are hidden, it is
     * whatever setText(null) left.
     */
    public String getRetryAttempts() {
        return retryAttemptTextWidget.getText();
    }

    public String getRetryWaitTime() {
        return retryWaitTimeTextWidget.getText();
    }
    
    private void drawRetryConfFields(Integer retryAttemps, Integer retryWaitTime) {
        // The old form is discarded and a fresh one is appended below the list box, rather than
        // its rows being cleared in place.
        mainPanel.remove(form);
        retryAttemptTextWidget.setText(null);
        retryWaitTimeTextWidget.setText(null);

        form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        mainPanel.add(form);

        // Rows appear only when both numbers and a selected item are present. For example,
        // setData(action, 3, null) shows no rows and leaves both boxes reset.
        if (retryAttemps != null && retryActionListBox.getSelectedItem() != null && retryWaitTime != null) {
            // draw for Retry Attempt
            retryAttemptLabel = new LabelWidget(constants.retryAttempts());
            
            retryAttemptTextWidget.setText(String.valueOf(retryAttemps));
            form.addRow(retryAttemptLabel, retryAttemptTextWidget, true);

            // draw for Retry Wait Time
            retryWaitTimeLabel = new LabelWidget(constants.retryWaitTime());
            retryWaitTimeValueWidget = new HorizontalContainer();
            retryWaitTimeValueWidget.add(retryWaitTimeTextWidget);
            LabelWidget secondLabel = new LabelWidget(constants.seconds());
            retryWaitTimeValueWidget.add(secondLabel);
            retryWaitTimeTextWidget.setText(String.valueOf(retryWaitTime));
            form.addRow(retryWaitTimeLabel, retryWaitTimeValueWidget, true);
            
            // TODO we could use requirements label for later part ???
            // Or at least check if the value is > 0
        }
    }

    /**
     * Throws NullPointerException until the rows have been drawn at least once. After that, it
     * keeps returning the last label's text even while the rows are hidden.
     */
    public String getRetryAttemptLabel() {
        return retryAttemptLabel.getText();
    }

    public String getRetryWaitTimeLabel() {
        return retryWaitTimeLabel.getText();
    }

}
