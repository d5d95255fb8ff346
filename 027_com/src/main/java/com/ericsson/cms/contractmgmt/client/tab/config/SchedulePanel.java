/*
 * Shows the stored schedule in an every-day row and loads it from the contract manager service as
 * soon as the panel is built. The constructor adds the row, centers a busy indicator and starts
 * the asynchronous request, and either callback hides the indicator first. Errors go to the owning
 * ScheduleTab as warning messages, with one warning per validation message when the failure is a
 * ValidationException.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class SchedulePanel extends VerticalContainer {

    private IContractManagerServiceAsync contractManagerService = GWT.create(IContractManagerService.class);

    EveryDayRow schedulingWidget;

    private ScheduleTab parent;

    public SchedulePanel(ScheduleTab parent) {
        this.parent = parent;

        schedulingWidget = new EveryDayRow();
        schedulingWidget.setVisible(true);
        add(schedulingWidget);

        final BusyIndicator busyIndicator = new BusyIndicator();
        busyIndicator.center();

        // The result arrives later, so the row shows its default content until this callback fills
        // it.
        contractManagerService.getSchedule(new NeptuneAsyncCallback<ScheduleInfo>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                if (caught instanceof ValidationException) {
                    ValidationException ve = (ValidationException) caught;
                    addWarningMessages(ve.getValidationMessages());
                } else {
                    addWarningMessage(caught.getLocalizedMessage());
                }
            }

            @Override
            public void onNeptuneSuccess(ScheduleInfo scheduleInfo) {
                busyIndicator.hide();
                // A null result leaves the row unchanged and raises no warning.
                if (scheduleInfo != null) {
                    schedulingWidget.setScheduleInfo(scheduleInfo);
                    schedulingWidget.setVisible(true);
                }
            }

        });
    }

    private void addWarningMessage(String msg) {
        parent.addWarningMessage(msg);
    }

    /**
     * Each message is added separately, in list order.
     */
    private void addWarningMessages(List<String> msgs) {
        for (String msg : msgs ) {
            parent.addWarningMessage(msg);
        }
    }

}
