/*
 * Shows a permission-gated list of schedules in a scrollable, sortable table, with action buttons
 * to activate, run, create, inactivate or delete the schedules ticked in it. The constructor
 * builds the layout, adding only the buttons the user's roles allow, then calls load(), which
 * fetches all jobs and hands them to buildTable(). buildTable() rebuilds the table and the shared
 * rowCheckBoxes list, which each button handler reads through getSelected() to validate the
 * selection and call the service. After a successful change, load() runs again to refresh the
 * table. The table's height is recomputed on first layout, on window resize and whenever a message
 * is shown, so the table fills the remaining window space.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.SchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SchedulesListWidget extends Composite {
	
	private static final String ENABLED_IMAGE = "cms_scheduling_ui/images/enabled.png";
	private static final String DISABLED_IMAGE = "cms_scheduling_ui/images/disabled.png";
	
	private static final String TAB_CONTAINER_STYLE = "scheduler-tabContainer";
	private static final String TABLE_STYLE = "scheduler-schedulesList";
	private static final String HEADER_ROW_STYLE = TABLE_STYLE + "-header";
	private static final String DATA_ROW_STYLE = TABLE_STYLE + "-data";
	
	/**
	 * CheckBox extended with schedule row data.
	 */
	private static class CheckBox extends CheckBoxWidget {
		/**
		 * Row shown on the checkbox's table line, so getSelected() can map a ticked box back to
		 * its schedule.
		 */
		private SchedulesListRow data;
		
		/**
		 * Default constructor
		 */
		public CheckBox() {
			super();
		}
		
		/**
		 * Constructor for parameters
		 * 
		 * @param data SchedulesListRow data
		 */
		public CheckBox(SchedulesListRow data) {
			this();
			this.data = data;
		}
		
		public SchedulesListRow getData() {
			return data;
		}
		
		public void setData(SchedulesListRow data) {
			this.data = data;
		}
	}
	
	/**
	 * Fixed pixel height subtracted in updateTableContainerSize() for page space outside this
	 * widget's own panels.
	 */
	private static int CMS_HEADER_MENU_SIZE_PX = 115;
	
	private IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
	private SchedulingConstants constants = GWT.create(SchedulingConstants.class);
	
	private BusyIndicator busyIndicator = new BusyIndicator(true);
	
	private VerticalContainer mainPanel = new VerticalContainer();
	private HeaderPanel headerPanel = new HeaderPanel("View Schedules");
	private MessageArea messageArea = new MessageArea();
	private TabContainer tabContainer = new TabContainer();
	private ScrollContainer tableContainer = new ScrollContainer();
	private HorizontalContainer buttonPanel = new HorizontalContainer();
	
	private HandlerRegistration resizeHandlerRegistration;
	
	/**
	 * Holds only the checkboxes of editable rows; load() replaces it with a fresh list on every
	 * successful fetch, so handlers always see the current table.
	 */
	private List<CheckBox> rowCheckBoxes = new ArrayList<CheckBox>();
	
	/**
	 * Constructor
	 * 
	 * @param security NeptuneSecurity
	 */
	public SchedulesListWidget(NeptuneSecurity security) {
		// check for permission
		if (!security.isUserInRole("Scheduler_View")) {
			// Without permission the widget still calls initWidget on the empty panel, because a
			// Composite must be initialized before it can be attached, and then stops building.
			Window.alert("You do not have permission to view schedules.");
			initWidget(mainPanel);
			return;
		}
		
		// build
		
		// main panel
		mainPanel.setWidth("100%");
		
		// header
		mainPanel.add(headerPanel);
		
		// message area
		messageArea.reset();
		mainPanel.add(messageArea);
		
		// tab panel
		tabContainer.addStyleName(TAB_CONTAINER_STYLE);
		mainPanel.add(tabContainer);
			
		// The single "Schedules" tab holds the scroll area for the table and the button row
		// beneath it.
		VerticalContainer tabPanel = new VerticalContainer();
		tabContainer.add(tabPanel, "Schedules");
		tabContainer.selectTab(0);
			
		// table container
		tableContainer.setHeight("0px");
		tableContainer.setWidth("100%");
		// The container starts at zero height; the deferred call at the end of the constructor
		// sets its real height once the other panels have been measured.
		tabPanel.add(tableContainer);
			
		// buttons
		tabPanel.add(buttonPanel);
			
		// activate
		if (security.isUserInRole("Scheduler_Modify")) {
			// Activate, like the other action buttons, is added only when the matching role is
			// present, so the button row's content varies by user.
			ButtonWidget activateButton = new ButtonWidget(constants.buttonLabelActivate());
			activateButton.addStyleDependentName("do-button");
			
			activateButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Sized by row count, which is an upper bound on how many ids can be selected.
					Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
					
					List<SchedulesListRow> selected = getSelected();
					// One active schedule in the selection rejects the whole request before
					// anything is sent.
					for (SchedulesListRow schedule : selected) {
						if (schedule.isActive()) {
							setErrorMessage("Only inactive schedules can be activated.");
							return;
						}
						
						// Activation and inactivation send the WO job id, while Run Now sends the
						// schedule id from getId().
						selectedIds.add(schedule.getWoJobId());
					}
					
					// An empty selection is caught here, after the loop, because the loop finds
					// nothing to reject when no box is ticked.
					if (selectedIds.isEmpty()) {
						setErrorMessage(constants.noScheduleSelected());
						return;
					}
					
					// Checked after the state rules, so a state error is reported before a
					// permission error.
					if (!isUserAuthorized(selected, Action.ACTIVATE)) {
						setErrorMessage("You are not authorized to activate one or more of the selected schedules.");
						return;
					}
					
					service.setActive(selectedIds, true, new NeptuneAsyncCallback<Void>() {
						@Override
						public void onNeptuneFailure(Throwable caught) {
							setErrorMessage("Failed to activate the selected schedules." + Common.getFailureMessageSuffix(caught));
						}
						
						@Override
						public void onNeptuneSuccess(Void result) {
							setInfoMessage("Successfully activated the schedules.");
							// Reloads so the Active column and the checkboxes reflect the new
							// state.
							load();
						}
					});
				}
			});
			buttonPanel.add(activateButton);
		}
		
		// run now
		if (security.isUserInRole("Scheduler_Execute")) {
			// Run Now requires every selected schedule to be active, the opposite of the Activate
			// rule.
			ButtonWidget runNowButton = new ButtonWidget(constants.buttonLabelRunNow());
			runNowButton.addStyleDependentName("do-button");
			
			runNowButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
					
					List<SchedulesListRow> selected = getSelected();
					for (SchedulesListRow schedule : selected) {
						if (!schedule.isActive()) {
							setErrorMessage("Only active schedules can be run.");
							return;
						}
						
						selectedIds.add(schedule.getId());
					}
					
					if (selectedIds.isEmpty()) {
						setErrorMessage(constants.noScheduleSelected());
						return;
					}
					
					if (!isUserAuthorized(selected, Action.EXECUTE)) {
						setErrorMessage("You are not authorized to run one or more of the selected schedules.");
						return;
					}
					
					service.runNow(selectedIds, new NeptuneAsyncCallback<Void>() {
						@Override
						public void onNeptuneFailure(Throwable caught) {
							setErrorMessage("Failed to run the selected schedules." + Common.getFailureMessageSuffix(caught));
						}
						
						@Override
						public void onNeptuneSuccess(Void result) {
							setInfoMessage("Successfully triggered to run the schedules.");
							
							// clear selections
							for (CheckBox cb : rowCheckBoxes) {
								// Passing false as the second argument suppresses change events,
								// so the row handlers that clear the select-all box are not
								// triggered.
								cb.setValue(false, false);
							}
						}
					});
				}
			});
			buttonPanel.add(runNowButton);
		}
		
		// create
		if (security.isUserInRole("Scheduler_Create")) {
			ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
			createButton.addStyleDependentName("act-towards-save-button");
			
			createButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Navigation happens through a history token, so another part of the
					// application reacts to it and shows the create view.
					History.newItem("Scheduler.View.Create");
				}
			});
			buttonPanel.add(createButton);
		}
		
		// inactivate
		if (security.isUserInRole("Scheduler_Modify")) {
			ButtonWidget inactivateButton = new ButtonWidget(constants.buttonLabelInactivate());
			inactivateButton.addStyleDependentName("caution-button");
			
			inactivateButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
					
					List<SchedulesListRow> selected = getSelected();							
					for (SchedulesListRow schedule : selected) {
						if (!schedule.isActive()) {
							setErrorMessage("Only active schedules can be inactivated.");
							return;
						}
						
						// Mirrors Activate but sends false to setActive and accepts only active
						// schedules.
						selectedIds.add(schedule.getWoJobId());
					}
					
					if (selectedIds.isEmpty()) {
						setErrorMessage(constants.noScheduleSelected());
						return;
					}
					
					if (!isUserAuthorized(selected, Action.INACTIVATE)) {
						setErrorMessage("You are not authorized to inactivate one or more of the selected schedules.");
						return;
					}
					
					service.setActive(selectedIds, false, new NeptuneAsyncCallback<Void>() {
						@Override
						public void onNeptuneFailure(Throwable caught) {
							setErrorMessage("Failed to inactivate the selected schedules." + Common.getFailureMessageSuffix(caught));
						}
						
						@Override
						public void onNeptuneSuccess(Void result) {
							setInfoMessage("Successfully inactivated the schedules.");
							load();
						}
					});
				}
			});
			buttonPanel.add(inactivateButton);
		}
		
		// delete
		if (security.isUserInRole("Scheduler_Delete")) {
			ButtonWidget deleteButton = new ButtonWidget(constants.buttonLabelDelete());
			deleteButton.addStyleDependentName("dataloss-button");
			
			deleteButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Final so the confirmation command can capture it; Delete applies no active
					// or inactive rule.
					final Set<Long> selectedIds = new HashSet<Long>(rowCheckBoxes.size());
					
					List<SchedulesListRow> selected = getSelected();
					for (SchedulesListRow schedule : selected) {
						selectedIds.add(schedule.getWoJobId());
					}

					if (selectedIds.isEmpty()) {
						setErrorMessage(constants.noScheduleSelected());
						return;
					}
					
					if (!isUserAuthorized(selected, Action.DELETE)) {
						setErrorMessage("You are not authorized to delete one or more of the selected schedules.");
						return;
					}
					
					// No action is passed for "No", so declining only closes the dialog.
					confirm(constants.confirmMultipleDelete(), new Command() {			
						@Override
						public void execute() {
							delete(selectedIds);
						}
					}, null);
				}
			});
			buttonPanel.add(deleteButton);
		}
		
		// load
		load();
		
		// done
		initWidget(mainPanel);
		
		// Deferred until after the browser lays the widget out, since offset heights read before
		// that are not yet valid.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				updateTableContainerSize();
			}
		});
	}
	
	private void updateTableContainerSize() {
		// Example: a 900 px window with header 40, messages 30, tab bar 25 and buttons 35 gives
		// 900 − 115 − 40 − 30 − 25 − 35 − 14 = 641 px.
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
				   - headerPanel.getOffsetHeight() - messageArea.getOffsetHeight()
				   - tabContainer.getTabBar().getOffsetHeight() - buttonPanel.getOffsetHeight()
				   - 14; // extra margin
		tableContainer.setHeight(height + "px");
	}
	
	private List<SchedulesListRow> getSelected() {
		// Order follows rowCheckBoxes, which matches table row order.
		List<SchedulesListRow> selected = new ArrayList<SchedulesListRow>(rowCheckBoxes.size());
		for (CheckBox rowCB : rowCheckBoxes) {
			if (rowCB.getValue()) {
				selected.add(rowCB.getData());
			}
		}
		return selected;
	}
	
	/**
	 * All-or-nothing: one schedule whose associated entity type fails Common.isUserAuthorized for
	 * the action blocks the whole batch; an empty list returns true.
	 */
	private boolean isUserAuthorized(List<SchedulesListRow> selected, Action action) {
		for (SchedulesListRow schedule : selected) {
			if (!Common.isUserAuthorized(schedule.getAssociatedEntityType(), action)) {
				return false;
			}
		}
		return true;
	}
	
	private void load() {
		// The busy indicator stays centered until either callback hides it.
		busyIndicator.center();
		
		service.getAllJobs(new NeptuneAsyncCallback<List<SchedulesListRow>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				Window.alert("Failed to load schedules list." + Common.getFailureMessageSuffix(caught));
			}
			
			@Override
			public void onNeptuneSuccess(List<SchedulesListRow> schedules) {
				// Replaced before buildTable() so that it registers the new rows' checkboxes
				// instead of adding to the old ones.
				rowCheckBoxes = new ArrayList<CheckBox>(schedules.size());
				
				buildTable(schedules);
				
				busyIndicator.hide();
			}
		});
	}
	
	/**
	 * Builds a new FlexTable on every call: row 0 is the header and each job takes the next row,
	 * from row 1, with seven columns from checkbox to schedule rule.
	 */
	private void buildTable(List<SchedulesListRow> jobs) {
		//create table
		FlexTable table = new FlexTable();
		table.addStyleName(TABLE_STYLE);
		// The table goes into the container first, so that getOffsetWidth() below measures it in
		// the page.
		tableContainer.setWidget(table);
		
		// Rows are styled by index before any cells exist, so the formatter creates the row as
		// needed.
		table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
		
		final CheckBoxWidget allCB = new CheckBoxWidget();
		// Ticking or unticking select-all sets every row box and fires their events; their handler
		// only reacts to false, and clears this box without events, so no loop occurs.
		allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// The handler reads the field when it runs, so it sees whatever list the latest
				// load() has stored.
				if (rowCheckBoxes != null) {
					for (CheckBoxWidget cb : rowCheckBoxes) {
						cb.setValue(event.getValue(), true);
					}
				}
			}
		});
		
		table.setWidget(0, 0, allCB);
		table.setText(0, 1, constants.columnLabelId());
		table.setText(0, 2, constants.columnLabelActive());
		table.setText(0, 3, constants.columnLabelName());
		table.setText(0, 4, constants.columnLabelAssociation());
		table.setText(0, 5, constants.columnLabelTemplateName());
		table.setText(0, 6, constants.columnLabelJobScheduleRule());
		
		//add style for unsorting when sort headers
		table.getCellFormatter().addStyleName(0, 0, "sorttable_nosort");
		// The header widths add up to 100% across the seven columns.
		table.getCellFormatter().setWidth(0, 0, "1%");
		table.getCellFormatter().setWidth(0, 1, "5%");
		table.getCellFormatter().setWidth(0, 2, "4%");
		table.getCellFormatter().setWidth(0, 3, "15%");
		table.getCellFormatter().setWidth(0, 4, "30%");
		table.getCellFormatter().setWidth(0, 5, "15%");
		table.getCellFormatter().setWidth(0, 6, "30%");
		
		// Width used to truncate the association description.
		final int tableWidth = table.getOffsetWidth();
		// Integer arithmetic: a 1000 px table gives 1000 * 4 / 10 = 400 px for truncating the
		// association text.
		final int associationDescriptionCellWidth = tableWidth * 4 / 10;
		
		int rowIndex = 1;
		
		// Each job's data row is filled column by column; rowIndex advances once per job.
		for (final SchedulesListRow job : jobs) {
			table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);
			
			Widget idWidget;
				
			//only editable rows get a selection checkbox
			if (job.isEditAllowed()) {
				// Rows without edit permission get no checkbox and cannot be selected for any
				// action.
				CheckBox cb = new CheckBox(job);
				cb.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
					@Override
					public void onValueChange(ValueChangeEvent<Boolean> event) {
						if (!event.getValue()) {
							// Unticking any row clears select-all without firing its event, which
							// would otherwise untick every row.
							allCB.setValue(false, false);
						}
					}
				});
				table.setWidget(rowIndex, 0, cb);
				rowCheckBoxes.add(cb);
			}
			
			//id is linked when the row has a history token
			idWidget = new LabelWidget(Long.toString(job.getId()));
			// Rows with a history token get a link to that token; others show the id as plain
			// text.
			if (job.getHistoryToken() != null) {
				idWidget = new HyperlinkWidget(Long.toString(job.getId()), job.getHistoryToken());
			}
			
			table.setWidget(rowIndex, 1, idWidget);
			table.getCellFormatter().setAlignment(rowIndex, 1, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
			
			ImageWidget enabledImageWidget = new ImageWidget(job.isActive() ? ENABLED_IMAGE : DISABLED_IMAGE);
			// The hidden "1" or "0" is text inside the cell next to the image, giving the cell
			// text that sorts by active state.
			LabelWidget hiddenLabelWidget = new LabelWidget(job.isActive() ? "1" : "0");
			hiddenLabelWidget.setVisible(false);
			HorizontalPanel imagePanel = new HorizontalPanel();
			imagePanel.add(hiddenLabelWidget);
			imagePanel.add(enabledImageWidget);
			
			table.setWidget(rowIndex, 2, imagePanel);
			table.getCellFormatter().setAlignment(rowIndex, 2, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
				
			table.setWidget(rowIndex, 3, new LabelWidget(job.getName()));
			
			// Truncate the association description for very long values.
			final String truncatedAssociatedDescription = SchedulesListUtils.getTruncatedAssociationDescription(
					job.getAssociationDescription(), associationDescriptionCellWidth);

			// The text is shortened by SchedulesListUtils, based on the cell width calculated
			// above.
			table.setWidget(rowIndex, 4, new LabelWidget(truncatedAssociatedDescription));
			table.setWidget(rowIndex, 5, new LabelWidget(job.getTemplateName()));					
			// The schedule rule column shows the string that SchedulingWidget builds from the
			// job's schedule info.
			table.setWidget(rowIndex, 6, new LabelWidget(SchedulingWidget.getScheduleInfoString(job.getScheduleInfo())));
			
			rowIndex++;
		}
		
		// Called last, once every row exists, so the sort script sees the complete table.
		enableSort(table.getElement());
	}
	
	private void delete(Set<Long> ids) {
		// Runs only after confirmation; on success the table reloads, and on failure the current
		// rows stay as they are.
		service.delete(ids, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				setErrorMessage("Failed to delete the selected schedules." + Common.getFailureMessageSuffix(caught));
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				setInfoMessage("Successfully deleted the schedules.");
				load();
			}
		});
	}
	
	private void confirm(String questionText, final Command yesCommand, final Command noCommand) {
		final DialogBoxContainer dialogBox = new DialogBoxContainer(false, true);
		dialogBox.setText(questionText);
		
		ButtonWidget yesButton = new ButtonWidget(constants.yes());
		yesButton.addStyleDependentName("commit-button");
		yesButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialogBox.hide();
				
				// Each command is optional; a null command makes its button just close the dialog.
				if (yesCommand != null) {
					yesCommand.execute();
				}
			}
		});
		
		ButtonWidget noButton = new ButtonWidget(constants.no());
		noButton.addStyleDependentName("dataloss-button");
		noButton.addClickHandler(new ClickHandler() {	
			@Override
			public void onClick(ClickEvent event) {
				dialogBox.hide();
				
				if (noCommand != null) {
					noCommand.execute();
				}
			}
		});
		
		// This local panel is separate from the field of the same name and holds only the Yes and
		// No buttons.
		HorizontalContainer buttonPanel = new HorizontalContainer();
		dialogBox.setWidget(buttonPanel);
	
		buttonPanel.add(yesButton);
		buttonPanel.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_RIGHT);
		buttonPanel.add(noButton);
		buttonPanel.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_LEFT);
		
		// Centered before it is shown.
		dialogBox.center();
		dialogBox.show();
	}

    /**
     * Showing a message can change the message area's height, so the table height is recomputed
     * right after.
     */
    private void setInfoMessage(String message) {
    	messageArea.setInfoMessage(message);
    	updateTableContainerSize();
    }
    
    private void setErrorMessage(String message) {
    	messageArea.setErrorMessage(message);
    	updateTableContainerSize();
    }
	
	/**
	 * Calls the page's global sorttable script on the table element; if that fails, the error is
	 * shown in a browser alert.
	 */
	private native static void enableSort(Element table) /*-{
		try {
			$wnd.sorttable.makeSortable(table);
		}
		catch (err1) {
			var txt = "There was an error on this Sort page.\n\n";
			txt += "Error description: " + err1.message + "\n\n";
	        txt += "Click OK to continue.\n\n";
	        alert(txt);
		}
	}-*/;

    @Override
    protected void onLoad() {
    	super.onLoad();
    	
    	// The registration is kept so onUnload() can remove the window listener when the widget
    	// leaves the page.
    	resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				updateTableContainerSize();			
			}
		});
    }

    @Override
    protected void onUnload() {
    	// Removes the window listener, clears the field, and hides the busy indicator so it does
    	// not stay on screen after the view is gone.
    	resizeHandlerRegistration.removeHandler();
    	resizeHandlerRegistration = null;
    	busyIndicator.hide();
    	super.onUnload();
    }
}
