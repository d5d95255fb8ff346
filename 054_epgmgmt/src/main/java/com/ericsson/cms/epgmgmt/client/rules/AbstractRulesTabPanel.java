/*
 * Shows rule groups in a table, with a row of action buttons that depend on the user's
 * permissions, and sends enable, disable and delete requests to the server. The constructor checks
 * the view permission and only then stores the header and parent panel and calls init, which
 * builds the buttons, asks the subclass for the table, wraps it in a scroll container and loads
 * its data. Each button calls an abstract handler that a subclass implements. The server callbacks
 * refresh the table after every reply and report the outcome through the parent panel.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupResult;
import com.ericsson.cms.epgmgmt.shared.EnableRuleGroupsResult;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.common.base.Joiner;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for rule tab panels.
 * 
 */
public abstract class AbstractRulesTabPanel extends VerticalContainer {

    private final static String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";
    
    /**
     * This scroll container is the only child init adds to this panel, and its height comes from
     * setTableContainerHeight.
     */
    private final ScrollContainer tableContainer = new ScrollContainer();
    

    /**
     * This panel is filled in createButtonPanel but never added to this container, so the caller
     * places it through getButtonPanel.
     */
    private final HorizontalContainer buttonPanel = new HorizontalContainer();

    /**
     * The subclass's createTable result is cast to this type, so the widget it returns must really
     * be such a Table, or init fails with a ClassCastException.
     */
    private Table<Long, Record<Long>> table;
    
    /**
     * Info and error messages from the table load and from every server callback are shown here.
     */
    public RulesListViewPanel parentPanel;

    public HeaderPanel header;
    
    public BookmarkFeature bookmarkFeature;

    public BusyIndicator busyIndicator = new BusyIndicator();

    protected final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    public EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    
    public AbstractRulesTabPanel(HeaderPanel header, RulesListViewPanel parentPanel) {
        // Without view permission the constructor only shows the alert and returns, so header,
        // parentPanel and table stay null and the button panel stays empty. Any later refreshTable
        // call then needs this branch not to have been taken.
        if(!AuthManager.isAuthorized("EPGManager_View")) {

            PopupBuilder.alert("You do not have permissions to view this page..."); 
            return;
        } else {
            this.header = header;
            this.parentPanel = parentPanel;
            init();
        }
    }

    private void init() {
        createButtonPanel();

        // createTable runs after the buttons are built, so a subclass may rely on the button panel
        // already existing when it builds its table.
        table = (Table<Long, Record<Long>>) createTable();
        tableContainer.setWidget(table);
        add(tableContainer);

        refreshTable();
    }

    /**
     * If this is the first initialization of the table data, then initialize the table, else simply refresh the data.
     */
    void refreshTable() {
        // Initialization is asynchronous, so the first refresh runs only in the success callback.
        // If loading fails, the table is not refreshed and the exception message goes to the
        // parent panel.
        if (!table.isInitialized()) {
            table.initialize(new NeptuneAsyncCallback<Void>() {

                public void onNeptuneFailure(Throwable caught) {
                    AbstractRulesTabPanel.this.parentPanel.setErrorMessage(
                            "Failed to load the table: " + caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    table.refresh();
                }

            });
        }
        else {
            table.refresh();
        }
    }

    private void createButtonPanel() {
        buttonPanel.setStyleName(BUTTON_PANEL_STYLE);
        // This holds whichever permitted button came last in the order enable, create, disable,
        // delete. For a user with only Modify and Create rights, that is the disable button.
        ButtonWidget lastButtonAdded = null;
        
        // The Modify permission controls both the enable and the disable button, so those two
        // always appear together.
        if(AuthManager.isAuthorized("EPGManager_Modify")) {
            ButtonWidget enableButton = ButtonFactory.createEnableImageButton(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    handleEnable();
                }
            });
            buttonPanel.add(enableButton);
            lastButtonAdded = enableButton;
        }

        if (AuthManager.isAuthorized("EPGManager_Create")) {
            ButtonWidget createButton = ButtonFactory.createCreateImageButton(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    handleCreate();
                }
            });
            buttonPanel.add(createButton);
            lastButtonAdded = createButton;
        }

        if(AuthManager.isAuthorized("EPGManager_Modify")) {
            ButtonWidget disableButton = ButtonFactory.createDisableImageButton(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    handleDisable();
                }
            });
            buttonPanel.add(disableButton);
            lastButtonAdded = disableButton;
        }

        if (AuthManager.isAuthorized("EPGManager_Delete")) {
            ButtonWidget deleteButton = ButtonFactory.createDeleteImageButton(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    handleDelete();
                }
            });
            buttonPanel.add(deleteButton);
            lastButtonAdded = deleteButton;
        }
        

        //allow the last added button to expand to the end of the panel
        if(lastButtonAdded != null) {
            // Giving the last cell 99% of the width packs all the buttons to the left. If the user
            // has none of the permissions, the panel stays empty.
            buttonPanel.setCellWidth(lastButtonAdded, "99%");
        }

        
    }
    
    /**
     * Handle delete button clicked.
     */
    protected abstract void handleDelete();

    /**
     * Handle disable button clicked.
     */
    protected abstract void handleDisable();

    /**
     * Handle enable button clicked.
     */
    protected abstract void handleEnable();

    /**
     * Handle create button clicked.
     */
    protected abstract void handleCreate();

    /**
     * Create the table to be displayed.
     * 
     * @return the table widget
     */
    protected abstract IsWidget createTable();

    /**
     * @return the offset height of the button panel
     */
    public int getButtonPanelOffsetHeight() {
        return buttonPanel.getOffsetHeight();
    }

    /**
     * Set the height of the tableContainer to specified amount in pixels.
     * 
     * @param height
     */
    public void setTableContainerHeight(int height) {
        // The value is in pixels, so 300 becomes "300px".
        this.tableContainer.setHeight(height + "px");
    }

    protected void setHeaderLabel(String label) {
        header.setLabel(label);
    }

    public HorizontalContainer getButtonPanel(){
        return buttonPanel;
    }
    
    /**
     * An empty list returns true. Each group's getEnabled value must not be null, because equals
     * is called on it.
     */
    protected static boolean isAllRuleGroupsInState(List<? extends UiRuleGroup> groups, boolean status) {
		for (UiRuleGroup group : groups)
			if (!group.getEnabled().equals(status))
				return false;
		return true;
	}
    
    /**
     * The returned action does nothing until its doAction is run; only then is the given action
     * sent. The success and failure texts are the rule-set delete messages, whatever action is
     * passed in.
     */
    protected CallbackAction addRemoveOkAction(final Action action) {
        return new CallbackAction() {

            @Override
            public void doAction() {
                dispatchService.executeImmediate(action, new UIHandler<VoidResult>() {

                    @Override
                    public void onSuccess(VoidResult result) {
                        // The table is reloaded on both success and failure, so it always shows
                        // the server's current state after the call.
                        refreshTable();
                        
                        AbstractRulesTabPanel.this.parentPanel.setInfoMessage(
                                messages.deleteRuleSetSuccess());
                    }

                    @Override
                    public boolean handleFailure(Throwable caught) {
                        refreshTable();
                        AbstractRulesTabPanel.this.parentPanel.setErrorMessage(
                                messages.deleteRuleSetError());
                        return false;
                    }
                });
            }
        };
    }
    
    /**
     * This handler is for enable requests that cover several rule groups. Each per-group result
     * may carry error keys, which onSuccess turns into readable messages.
     */
    protected final class EnableRuleGroupHandler extends UIHandler<EnableRuleGroupsResult>
    {
        @Override
        public void onSuccess(EnableRuleGroupsResult result)
        {
            refreshTable();

            List<String> errors = new ArrayList<String>();
            for (EnableRuleGroupResult r : result.getResults()) {
                for (String key : r.getErrorKeys()) {
                    // Each error key is looked up as a constant text. Its {0} is replaced by the
                    // group name and {1} by the group id, so "Rule {0} ({1}) failed" with name
                    // News and id 7 becomes "Rule News (7) failed".
                    errors.add(constants.getString(key).replace("{0}", r.getName()).replace("{1}", String.valueOf(r.getId())));
                }
            }
            // The success message appears only when no group reported an error.
            if (errors.isEmpty())
                AbstractRulesTabPanel.this.parentPanel.setInfoMessage(constants.allRulesSuccessfullyEnabled());
            else {
                // The earlier message is cleared, and all the errors are shown together in one
                // alert, one per line.
                AbstractRulesTabPanel.this.parentPanel.clearMessage();
                PopupBuilder.alert(Joiner.on('\n').join(errors));
            }
            
        }

        @Override
        public boolean handleFailure(Throwable caught)
        {
            // A failed call still reloads the table, because some groups may have changed before
            // the call failed.
            refreshTable();
            AbstractRulesTabPanel.this.parentPanel.setErrorMessage(messages.enableRuleSetError());
            
            return false;
        }
    }

}
