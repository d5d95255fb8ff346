/*
 * Detail view for editing the list of values of one configurable drop-down field type. The
 * constructor stacks the error panel, success panel, list table and button row in mainContainer,
 * then loads the current values asynchronously into the table. commit sends the non-blank rows
 * back through the drop-down service. saveFailed routes load and save errors into the error panel.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic;

import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldDetailView;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * Detail view for editing the values of a generic drop-down field.
 */

public class GenericMainDetailView extends ConfigurableFieldDetailView{
	/**
	 * Both the messages and the RPC proxy are created through GWT.create, as the GWT client
	 * requires.
	 */
	private ContractComponentMessages messages = ((ContractComponentMessages)GWT.create(ContractComponentMessages.class));
	private final IContractManagerDropDownServiceAsync contractManagerDropDownService =  (IContractManagerDropDownServiceAsync) GWT.create(IContractManagerDropDownService.class);
	
	private GenericListTable listPanel;
	private ErrorPanel errorPanel;
	private SuccessPanel successPanel;
	/**
	 * Passed to both the load and the save RPC, so the values read and written belong to the same
	 * field type.
	 */
	private ConfigurableFieldTypeEnum fieldType;
	/**
	 * Set when the initial load fails, which makes commit a no-op for the life of this view.
	 */
	private boolean loadFailed;
	
	public GenericMainDetailView(ConfigurableFieldTypeEnum fieldType, UiKeyNameRecord record, final DetailViewCallback<Long, UiKeyNameRecord> callback) {
		
		super(record, callback);
		
		this.fieldType = fieldType;
		
		errorPanel = new ErrorPanel();
		mainContainer.add(errorPanel);
		
		successPanel = new SuccessPanel();
		mainContainer.add(successPanel);
		
		// The callback lets table edits clear this view's success and error panels.
		listPanel = new GenericListTable(fieldType.getDisplayName(), new AbstractEditableTable.ClearMessagesCallback() {
			
			@Override
			public void clearMessages() {
				clearStatusMessages();
				}
			});
		// MetaFormat lists are shown read-only. setEditable must come before createTable because
		// the cells and buttons are chosen while the table is built.
		if(ConfigurableFieldTypeEnum.MetaFormat == fieldType){
			listPanel.setEditable(false);
		}
		listPanel.createTable();
		mainContainer.add(listPanel);
		
		// The load returns asynchronously. Until onNeptuneSuccess runs, the table shows its
		// initial empty list.
		contractManagerDropDownService.getGenericDropDownKeyNameList(0, 0, null, true, fieldType,new NeptuneAsyncCallback<UiKeyNames>() {

			@Override
			public void onNeptuneSuccess(UiKeyNames result) {
				listPanel.setRecordList(result.getRecords());
				
			}
			@Override
			public void onNeptuneFailure(Throwable reason) {
				// Load errors reuse saveFailed for display and also mark loadFailed so the
				// unloaded list is never saved.
				loadFailed = true;
				saveFailed(reason);
			}
		});
		
		// button bar
        final HorizontalContainer buttonRow = new HorizontalContainer();

        // Save only hands this view to the DetailViewCallback; the click itself does not call any
        // RPC.
        ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(), new ClickHandler() {
                        public void onClick(ClickEvent event) {
                        	callback.save(GenericMainDetailView.this);
                        }
        });
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        buttonRow.add(saveButton);

        // Back hands this view to the callback's cancel.
        ButtonWidget backButton = new ButtonWidget(constants.backButtonName(), new ClickHandler() {
                        public void onClick(ClickEvent event) {
                        	callback.cancel(GenericMainDetailView.this);
                        }
        });
        backButton.removeStyleName("gwt-Button");
        backButton.addStyleName("ebBtn");
        buttonRow.add(backButton);
      
        buttonRow.addStyleName("cms_button_container");
        mainContainer.add(buttonRow);
	}

	@Override
	public void commit() {
		// If the load failed, the table holds no loaded values, so saving it would send an
		// incomplete list for this field type.
		if (loadFailed) {
			return;
		}
		// Messages from any earlier attempt are cleared before a new save starts.
		clearStatusMessages();
		if(listPanel != null){
			// The busy indicator is hidden in both the success and failure callbacks, so it never
			// stays on screen after the RPC returns.
			final BusyIndicator busyIndicator = new BusyIndicator();
			busyIndicator.center();
			// Only the collapsed list is sent, so rows with blank names are not saved.
			contractManagerDropDownService.saveGenericDropDownKeyList(listPanel.getCollapsedRecordList(), fieldType, new NeptuneAsyncCallback<Void>() {
	
				@Override
				public void onNeptuneSuccess(Void result) {
					busyIndicator.hide();
					successPanel.showMessage(messages.saveFieldSucceeded());
				}
				@Override
				public void onNeptuneFailure(Throwable reason) {
					busyIndicator.hide();
					saveFailed(reason);
				}
			});
		}
	}
	
	@Override
	public void saveFailed(Throwable throwable){
		// A ValidationException adds each of its messages to the error panel. Any other error
		// shows its localized message through showMessage.
		if (throwable instanceof ValidationException) {
        	ValidationException ve = (ValidationException)throwable;
        	for(String message : ve.getValidationMessages()){
        		errorPanel.addMessage(message);
        	}
        } else {
        	errorPanel.showMessage(throwable.getLocalizedMessage());
        }
		
	}

	public void clearStatusMessages() {
		// Each panel is checked for null, so the method does nothing harmful if it runs before the
		// constructor has assigned the panels.
		if (errorPanel != null) {
			errorPanel.reset();
		}
		if(successPanel != null){
			successPanel.reset();
		}
	}
}
