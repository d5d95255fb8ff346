/*
 * Builds, entirely in its constructor, a modal dialog listing the steps of one execution log: a
 * header row of five labels, then one row per step in the order the log returns them, and a close
 * button underneath.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionStep;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The steps of one job (name, start, end, status, run time) in a dialog, closed with its button.
 */
public class ExecutionStepPopup extends DialogBox {

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public ExecutionStepPopup(UIExecutionLog log) {
        // Auto-hide and modal: a click outside the dialog closes it, and events outside it are not
        // delivered to other widgets while it is shown.
        super(true, true);
        setText(constants.executionLogStep() + ": " + log.getTaskName());
        FlexTable steps = new FlexTable();
        steps.setStyleName("epg-table");
        String[] heads = { constants.executionLogStep(), constants.jobStartDateLabel(), constants.jobEndDateLabel(),
                constants.jobStatusLabel(), constants.jobExecutionTimeLable() };
        for (int i = 0; i < heads.length; i++) {
            steps.setText(0, i, heads[i]);
        }
        // Row 0 holds the headers, so steps start at row 1; a log with null steps shows the header
        // row alone.
        int row = 1;
        if (log.getSteps() != null) {
            for (UIExecutionStep step : log.getSteps()) {
                steps.setText(row, 0, step.getName());
                steps.setText(row, 1, step.getStartDate());
                steps.setText(row, 2, step.getEndDate());
                steps.setText(row, 3, step.getStatus());
                steps.setText(row, 4, step.getExecutionTime());
                row++;
            }
        }
        VerticalPanel panel = new VerticalPanel();
        panel.add(steps);
        panel.add(new Button(constants.buttonLabelClose(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                hide();
            }
        }));
        setWidget(panel);
        // The glass dims the page behind the dialog; the position is fixed at 100 pixels from the
        // top-left corner whatever the window size.
        setGlassEnabled(true);
        setPopupPosition(100, 100);
    }
}
