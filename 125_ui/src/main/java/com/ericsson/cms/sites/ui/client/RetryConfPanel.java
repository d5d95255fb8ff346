/*
 * Shows a choice of what to do on failure and, when a choice is made, an editable retry count and
 * wait time in seconds. The fields live in a form that is thrown away and rebuilt on every redraw,
 * while the two text boxes are kept for the panel's whole life, so the getters always read the
 * boxes shown last. Callers fill the panel through setData and later read back the chosen option
 * and the raw text of both boxes.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UIActionOnFailureOption;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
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

public class RetryConfPanel extends Composite {

    /**
     * Outer column: the list box row first, then the form of retry fields.
     */
    private VerticalContainer mainPanel;

    private HorizontalContainer listBoxContainer;

    /**
     * Holds a blank entry mapped to null, followed by one entry per failure option.
     */
    private ListBoxWidget<UIActionOnFailureOption> retryActionListBox;

    /**
     * Replaced by a new instance on each redraw, so only the latest form is ever attached.
     */
    private FormContainer form;

    private I18nSitesConstants constants = new I18nSitesConstants();

    private LabelWidget retryAttemptLabel;

    private LabelWidget retryWaitTimeLabel;

    /**
     * Created once and reused across redraws so that getRetryAttempts reads the box currently on
     * screen.
     */
    private TextBoxWidget retryAttemptTextWidget = new TextBoxWidget();

    private TextBoxWidget retryWaitTimeTextWidget = new TextBoxWidget();

    private HorizontalContainer retryWaitTimeValueWidget;

    public RetryConfPanel() {

        mainPanel = new VerticalContainer();

        listBoxContainer = new HorizontalContainer();

        listBoxContainer.setSpacing(1);

        mainPanel.add(listBoxContainer);

        retryActionListBox = new ListBoxWidget<UIActionOnFailureOption>();

        // Any change in the selection resets both fields to 5. Picking the blank entry hides the
        // rows, because drawRetryConfFields draws nothing when no option is selected.
        retryActionListBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                drawRetryConfFields(5, 5);

            }
        });

        listBoxContainer.add(retryActionListBox);

        form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);

        mainPanel.add(form);

        initWidget(mainPanel);

    }

    private void clear() {

        retryActionListBox.clear();

        drawRetryConfFields(null, null);

    }

    /**
     * Rebuilds the option list and then shows the given values. The retry rows appear only if the
     * selected action and both numbers are non-null. For example, setData(option, 3, 10) shows "3"
     * and "10", while setData(null, 3, 10) shows no rows.
     */
    public void setData(UIActionOnFailureOption selectedAction, Integer retryAttemps, Integer retryWaitTime) {

        clear();

        retryActionListBox.addItem("", null);

        for (UIActionOnFailureOption action : UIActionOnFailureOption.values())
            retryActionListBox.addItem(constants.getString(action.getKey()), action);

        retryActionListBox.setSelectedItem(selectedAction);

        drawRetryConfFields(retryAttemps, retryWaitTime);

    }

    public UIActionOnFailureOption getActionOnFailure() {

        return retryActionListBox.getSelectedItem();
    }

    public String getRetryAttempts() {

        return retryAttemptTextWidget.getText();
    }

    public String getRetryWaitTime() {

        return retryWaitTimeTextWidget.getText();
    }

    /**
     * Removes the old form and blanks both boxes before adding a new empty form. This keeps rows
     * from piling up and leaves no old values behind when the rows are not drawn again.
     */
    private void drawRetryConfFields(Integer retryAttemps, Integer retryWaitTime) {

        mainPanel.remove(form);

        retryAttemptTextWidget.setText(null);

        retryWaitTimeTextWidget.setText(null);

        form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);

        mainPanel.add(form);

        if ((retryAttemps != null) && (retryActionListBox.getSelectedItem() != null) && (retryWaitTime != null)) {

            this.retryAttemptLabel = new LabelWidget(constants.retryAttempts());

            retryAttemptTextWidget.setText(String.valueOf(retryAttemps));

            form.addRow(retryAttemptLabel, retryAttemptTextWidget, true);

            this.retryWaitTimeLabel = new LabelWidget(constants.retryWaitTime());

            // A new row container is built each time to hold the reused wait-time box and a fresh
            // "seconds" label.
            retryWaitTimeValueWidget = new HorizontalContainer();

            retryWaitTimeValueWidget.add(retryWaitTimeTextWidget);

            LabelWidget secondLabel = new LabelWidget(constants.seconds());

            retryWaitTimeValueWidget.add(secondLabel);

            retryWaitTimeTextWidget.setText(String.valueOf(retryWaitTime));

            form.addRow(retryWaitTimeLabel, retryWaitTimeValueWidget, true);

        }

    }

    /**
     * Only has a value once the rows have been drawn at least once, because the label is created
     * only in drawRetryConfFields.
     */
    public String getRetryAttemptLabel() {
        return retryAttemptLabel.getText();
    }

    public String getRetryWaitTimeLabel() {
        return retryWaitTimeLabel.getText();
    }
}
