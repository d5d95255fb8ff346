/*
 * Notification schedule page of the configuration screen. The header, success panel and error
 * panel are built at once. The schedule panel and its save button are only built the first time
 * the page is selected. Saving clears both message panels, sends the schedule panel's current
 * ScheduleInfo to the contract service and shows either a confirmation or the error messages.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The notification schedule page of the contract configuration: when the expiry e-mails of
 * licences, deals and contracts go out, loaded from and saved to the contract service.
 */
public class ScheduleTab extends Composite implements IConfigTabPanel {

	private final IContractManagerServiceAsync contractManagerService = GWT.create(IContractManagerService.class);
	private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
	/**
	 * Localised messages; here only the save confirmation comes from this set.
	 */
	private final ContractComponentMessages messages = GWT.create(ContractComponentMessages.class);

	private final VerticalContainer mainContainer = new VerticalContainer();
	private final SuccessPanel successPanel = new SuccessPanel();
	private final ErrorPanel errorPanel = new ErrorPanel();
	/**
	 * Stays null until the page is first selected. save is reachable only through the button built
	 * with it, so it never sees null.
	 */
	private SchedulePanel schedulePanel;

	public ScheduleTab() {
		initWidget(mainContainer);
		mainContainer.add(new HeaderPanel(constants.scheduleLabel()));
		mainContainer.add(successPanel);
		mainContainer.add(errorPanel);
	}

	/** Loads the schedule when the page is shown first. */
	@Override
	public void setSelected(boolean selected) {
		// The null check builds the panel and button once; later selections, and any deselection,
		// change nothing.
		if (selected && schedulePanel == null) {
			schedulePanel = new SchedulePanel(this);
			mainContainer.add(schedulePanel);
			ButtonWidget save = new ButtonWidget(constants.saveButtonName());
			save.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					save();
				}
			});
			mainContainer.add(save);
		}
	}

	/**
	 * Appends to the error panel without clearing it, so warnings pile up until the next save
	 * resets the panels.
	 */
	public void addWarningMessage(String message) {
		errorPanel.addMessage(message);
	}

	private void save() {
		// Both panels are cleared before the call, so earlier messages never remain beside the
		// outcome of this save.
		successPanel.reset();
		errorPanel.reset();
		contractManagerService.saveSchedule(schedulePanel.schedulingWidget.getScheduleInfo(),
				new NeptuneAsyncCallback<Void>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						// A ValidationException puts each of its validation messages on its own
						// line. Any other failure shows only its localised message, replacing
						// earlier ones.
						if (caught instanceof ValidationException) {
							for (String message : ((ValidationException) caught).getValidationMessages()) {
								errorPanel.addMessage(message);
							}
						} else {
							errorPanel.showMessage(caught.getLocalizedMessage());
						}
					}

					@Override
					public void onNeptuneSuccess(Void result) {
						successPanel.showMessage(messages.saveFieldSucceeded());
					}
				});
	}
}
