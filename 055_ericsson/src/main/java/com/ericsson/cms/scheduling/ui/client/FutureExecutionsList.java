/*
 * Shows upcoming job executions as a table with one checkbox per row, and lets users in the modify
 * role enable or disable the checked ones through an async service. Selecting the tab clears
 * messages, records a history token and calls load. Load fetches the records, rebuilds the table
 * and empties the selection. Row checkboxes add and remove records in the shared selectedRecords
 * set. Each button handler checks that set, sends it to the service and reloads on success. The
 * scroll panel's height is recomputed from the window height after construction, on window resize
 * while attached, and whenever a message is shown.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.SchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FutureExecutionsList extends Composite implements ISchedulerTab 
{
	private static final String ENABLED_IMAGE = "cms_scheduling_ui/images/enabled.png";
	private static final String DISABLED_IMAGE = "cms_scheduling_ui/images/disabled.png";
	
	private static final String TABLE_STYLE = "scheduler-schedulesList";

	private static final String HEADER_ROW_STYLE = "scheduler-schedulesList-header";

	private static final String DATA_ROW_STYLE = "scheduler-schedulesList-data";
	
	/**
	 * Fixed pixel height of the surrounding header menu, subtracted from the window height in
	 * updateScrollPanelSize.
	 */
	private static final int CMS_HEADER_MENU_SIZE_PX = 115;

	private IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
	
	private SchedulingConstants constants = GWT.create(SchedulingConstants.class);
	
	private BusyIndicator busyIndicator = new BusyIndicator(true);
		
	private VerticalContainer mainPanel = new VerticalContainer();
	
	/**
	 * Holds one checkbox per data row in row order. It stays null until the first successful load,
	 * which is why the select-all handler checks for null.
	 */
	private List<CheckBoxWidget> rowCheckBoxes;
	
	private MessageArea messageArea = new MessageArea();
	
	VerticalContainer tabPanel = new VerticalContainer();

	private ScrollContainer scrollPanel = new ScrollContainer();
	
	HorizontalContainer buttonPanel = new HorizontalContainer();
	
	/**
	 * Set in onLoad and cleared in onUnload, so the resize handler lives only while the widget is
	 * attached.
	 */
	private HandlerRegistration windowRegistration = null;
	
	/**
	 * Records whose row checkbox is checked; membership uses the record's equals and hashCode.
	 * This exact set is passed to the service by both buttons.
	 */
	private Set<UIExecutionRecord> selectedRecords = new HashSet<UIExecutionRecord>();
	
	/**
	 * Constructor
	 * @param info User information
	 * @param security Where to get security information
	 */
	public FutureExecutionsList(Map<String, String> info, NeptuneSecurity security)
	{
		//Widget setup
		mainPanel.setWidth("100%");
		mainPanel.add(scrollPanel);
		mainPanel.add(buttonPanel);
		
		//Enable button.
		if(security.isUserInRole("Scheduler_Modify"))
		{
			ButtonWidget enableButton = new ButtonWidget(constants.buttonLabelEnable());
			enableButton.addStyleDependentName("do-button");
			// Checks run in order: empty selection, then any record already enabled, then
			// per-record authorization. The first failure shows an error and returns before the
			// service is called.
			enableButton.addClickHandler(new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
					
					//Check if one or more rows are selected.
					if(selectedRecords.isEmpty()){
						setErrorMessage("You have to select atleast one row to perform this action.");
						return;
					}
					
					//Check if the selected executions are already enabled.
					for(UIExecutionRecord selectedRecord : selectedRecords)
						if(selectedRecord.isEnabled()){
							setErrorMessage("Only disabled executions can be enabled.");
							return;
						}
					
					//Check if the user is authorized.
					if(!isAuthorized(selectedRecords, Action.ENABLE_EXECUTION)){
						setErrorMessage("You are not authorized to enable one or more of the selected executions.");
						return;
					}
					
					//Enable executions.
					service.setFutureExecutionsEnabled(selectedRecords, true, new NeptuneAsyncCallback<Void>(){
						
						@Override
						public void onNeptuneFailure(Throwable caught){
							setErrorMessage("Failed to enable the selected executions." + Common.getFailureMessageSuffix(caught));
						}

						@Override
						public void onNeptuneSuccess(Void result) {
							setInfoMessage("Successfully enabled the executions.");
							// Reloading rebuilds the table so the enabled icons show the new
							// state, and it clears the selection.
							load();
						}
					});
				}
			});
			buttonPanel.add(enableButton);
		}
		
		//Disable button
		if(security.isUserInRole("Scheduler_Modify"))
		{
			ButtonWidget disableButton = new ButtonWidget(constants.buttonLabelDisable());
			disableButton.addStyleDependentName("caution-button");
			// Mirrors the enable handler, except every selected record must currently be enabled.
			disableButton.addClickHandler(new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
					
					//Check if one or more rows are selected.
					if(selectedRecords.isEmpty()){
						setErrorMessage("You have to select atleast one row to perform this action.");
						return;
					}
					
					//Check if the selected executions are already disabled.
					for(UIExecutionRecord selectedRecord : selectedRecords)
						if(!selectedRecord.isEnabled()){
							setErrorMessage("Only enabled executions can be disabled.");
							return;
						}
					
					//Check if the user is authorized.
					if(!isAuthorized(selectedRecords, Action.DISABLE_EXECUTION)){
						setErrorMessage("You are not authorized to disable one or more of the selected executions.");
						return;
					}
					
					//Disable the selected executions.
					service.setFutureExecutionsEnabled(selectedRecords, false, new NeptuneAsyncCallback<Void>(){
						
						@Override
						public void onNeptuneFailure(Throwable caught){
							setErrorMessage("Failed to disable the selected executions." + Common.getFailureMessageSuffix(caught));
						}

						@Override
						public void onNeptuneSuccess(Void result) {
							setInfoMessage("Successfully disabled the executions.");
							load();
						}
					});
				}
			});
			buttonPanel.add(disableButton);
		}

		initWidget(mainPanel);
		
		// Deferred so offset heights are measured after the browser has laid out the panels;
		// measured earlier they may still be zero.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand(){
			@Override
			public void execute() {
				updateScrollPanelSize();
			}
		});
	}
	
	private void load(){
		// Both callback paths hide the indicator, so it is not left on screen.
		busyIndicator.center();
		
		service.getFutureExecutions(new NeptuneAsyncCallback<List<UIExecutionRecord>>(){
			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				// On failure the previous table, checkboxes and selection are left untouched.
				Window.alert("Failed to load future executions list." + Common.getFailureMessageSuffix(caught));	
			}

			@Override
			public void onNeptuneSuccess(List<UIExecutionRecord> records) {
				// A new list replaces the old one, so select-all no longer toggles checkboxes that
				// belonged to the discarded table.
				rowCheckBoxes = new ArrayList<CheckBoxWidget>(records.size());
				// Cleared because the table is about to be rebuilt with unchecked boxes; stale
				// entries would otherwise still be sent to the service.
				selectedRecords.clear();
				buildTable(records);
				updateScrollPanelSize();
				busyIndicator.hide();
			} 
		});
	}

	private void buildTable(List<UIExecutionRecord> records){
		FlexTable table = new FlexTable();
		table.addStyleName(TABLE_STYLE);
		
		VerticalContainer tablePanel = new VerticalContainer();
		tablePanel.setWidth("100%");
		tablePanel.add(table);
		// Each build replaces the scroll panel's content with a fresh table, so no rows from a
		// previous load remain.
		scrollPanel.setWidget(tablePanel);
		
		// Row 0 is the header; data rows start at index 1.
		table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
		
		final CheckBoxWidget allCB = new CheckBoxWidget();
		allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>(){
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if(rowCheckBoxes != null){
					for(CheckBoxWidget cb : rowCheckBoxes){
						// Firing events (true) makes each row's own handler add or remove its
						// record. So checking all fills selectedRecords and unchecking all empties
						// it.
						cb.setValue(event.getValue(), true);
					}
				}
			}
		});
		table.setWidget(0, 0, allCB); 
		table.setWidget(0, 1, new LabelWidget(constants.columnLabelEnabled()));
		table.setWidget(0, 2, new LabelWidget(constants.columnLabelExecutionTime()));
		table.setWidget(0, 3, new LabelWidget(constants.columnLabelId()));
		table.setWidget(0, 4, new LabelWidget(constants.columnLabelName()));
		table.setWidget(0, 5, new LabelWidget(constants.columnLabelAssociation()));
		table.getCellFormatter().setWidth(0, 4, "25%");
		table.getCellFormatter().setWidth(0, 5, "35%");
		
		// Pixel width given to the association column: 35% of the window width, matching the
		// header's 35% width. For example, a 1200 px window gives 420 px for the truncation
		// helper.
		int associationDescriptionCellWidth = (Window.getClientWidth() * 35) /100;
		int rowIndex = 1;
		for(final UIExecutionRecord r : records){
			table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);
			final CheckBoxWidget cb = new CheckBoxWidget();
			cb.addValueChangeHandler(new ValueChangeHandler<Boolean>(){
				@Override
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					if(event.getValue())
						selectedRecords.add(r);
					else {
						// Unchecking any row clears the select-all box without firing its event;
						// firing it would uncheck every other row.
						allCB.setValue(false, false);
						selectedRecords.remove(r);
					}
				}
			});
			
			table.setWidget(rowIndex, 0, cb);
			table.getCellFormatter().setAlignment(rowIndex, 0, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
			rowCheckBoxes.add(cb);
			
			ImageWidget enabledImageWidget = new ImageWidget(r.isEnabled() ? ENABLED_IMAGE : DISABLED_IMAGE);
			table.setWidget(rowIndex, 1, enabledImageWidget);
			table.getCellFormatter().setAlignment(rowIndex, 1, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
			
			table.setWidget(rowIndex, 2, new LabelWidget(r.getExecutionTimeString()));
			
			Widget idWidget = null;
			// Rows carrying a history token get a link that navigates to that token; the others
			// show the job id as plain text.
			if(r.getHistoryToken() != null)
				idWidget = new HyperlinkWidget(String.valueOf(r.getJobId()), r.getHistoryToken());
			else
				idWidget = new LabelWidget(String.valueOf(r.getJobId()));
			
			table.setWidget(rowIndex, 3, idWidget);
			table.getCellFormatter().setAlignment(rowIndex, 3, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
			
			table.setWidget(rowIndex, 4, new LabelWidget(r.getJobName()));
			
			String truncatedAssociatedDescription = SchedulesListUtils.getTruncatedAssociationDescription(
					r.getAssociation(), associationDescriptionCellWidth);
			
			table.setWidget(rowIndex, 5, new LabelWidget(truncatedAssociatedDescription));
			
			rowIndex++;
		}
	}
	
	/**
	 * Returns false at the first record whose associated entity type fails the check for this
	 * action. An empty collection returns true, but both button handlers reject an empty selection
	 * first.
	 */
	private boolean isAuthorized(Collection<UIExecutionRecord> records, Action action){
		for(UIExecutionRecord r : records){
			if(!Common.isUserAuthorized(r.getAssociatedEntityType(), action))
				return false;
		}
		return true;
	}
	
	private void setInfoMessage(String message){
		messageArea.setInfoMessage(message);
		updateScrollPanelSize();
	}
	
	private void setErrorMessage(String message){
		messageArea.setErrorMessage(message);
		updateScrollPanelSize();
	}
	
	private void updateScrollPanelSize(){
		// The remaining height goes to the table area. For example, a 900 px window with a 30 px
		// message area and 40 px buttons gives 900 - 115 - 30 - 40 - 92 = 623 px.
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - messageArea.getOffsetHeight() - buttonPanel.getOffsetHeight() - 92;
		scrollPanel.setHeight(height + "px");
	}
	
	@Override
	protected void onLoad()
	{
		super.onLoad();
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				updateScrollPanelSize();
			}
		});
	}
	
	@Override
	protected void onUnload()
	{
		// Removes the resize handler registered in onLoad and hides any busy indicator still
		// showing.
		windowRegistration.removeHandler();
		windowRegistration = null;
		if(busyIndicator != null)
			busyIndicator.hide();
		super.onUnload();
	}
	
	@Override
	public void setMessageArea(MessageArea messageArea) {
		// The message area set here receives all later info and error messages, and its height is
		// subtracted when sizing the scroll panel.
		this.messageArea = messageArea;
	}

	@Override
	public void setSelected(boolean selected) {
		// Deselection does nothing; data is fetched only when the tab becomes selected, so every
		// selection reloads the list.
		if(!selected)
			return;
		
		messageArea.reset();
		// Passing false records the token in browser history without firing a history change
		// event.
		History.newItem("Scheduler.Executions", false);
		load();
	}
}
