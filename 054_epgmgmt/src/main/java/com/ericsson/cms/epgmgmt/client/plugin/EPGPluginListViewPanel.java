/*
 * Hosts the plugin management screen: a table fed by EPGPluginDataProvider, install and refresh
 * buttons and a message area, or only an empty label when the user lacks the plugin permission.
 * Row actions from the data provider arrive at checkPlugin, activatePlugin, uninstallPlugin or
 * deactivatePlugin. Each of these shows the shared busy indicator and sends one RPC, whose result
 * is handled by an UninstallAsyncCallback. Uninstall and deactivate run in two steps: checkPlugin
 * asks the server first, and the callback then runs the operation directly, asks the user to
 * confirm it, or alerts and refreshes the table, depending on the result code.
 */
package com.ericsson.cms.epgmgmt.client.plugin;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPluginInfo;
import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult;
import com.ericsson.cms.epgmgmt.client.model.util.UiUtis;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtService;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtServiceAsync;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/** 
 *  the Plugin Instal/deactive/deleted and activte and show plugin list panel. 
 */
public class EPGPluginListViewPanel extends Composite
{
    /** 
     *  the UninstallAsyncCallback to handle the result of a plugin action. 
     */
    class UninstallAsyncCallback implements AsyncCallback<UIPluginMgmtResult>
    {
        /**
         * Holds the row and action this result belongs to; together they choose the messages and
         * which follow-up operation runs.
         */
        private final UIPluginInfo row;
        private final EPGPluginActions action;
        
        public UninstallAsyncCallback(UIPluginInfo row, EPGPluginActions type)
        {
            this.row = row;
            this.action = type;
        }
        
        /**
         * Refreshes first so the table drops any checkbox change the user made, then shows the
         * error and hides the busy indicator.
         */
        public void onFailure(Throwable caught)
        {
            pluginTable.refresh();
            messageArea.setErrorMessage(caught.getLocalizedMessage());
            busyIndicator.hide();
        }
        
        public void onSuccess(UIPluginMgmtResult result)
        {
            // Hidden before branching, because a follow-up operation shows it again.
            busyIndicator.hide();
            int resultCode = result.getResult();
            // Both strings are looked up in the constants by key; the type key is the row type
            // lower-cased, so row.getType() must not be null.
            String localizedAction = constants.getString(action.getLocalizeKey());
            String localizedPluginType = constants.getString(row.getType().toLowerCase());
            String message;
            // Code 5 runs deactivatePlugin for a deactivate action and uninstallPlugin for any
            // other action, without asking the user; that call sends a new RPC with its own
            // callback.
            if (5 == resultCode)
            {
                if (action.equals(EPGPluginActions.ACTION_DEACTIVATE))
                {
                    deactivatePlugin(row);
                }
                else
                {
                    uninstallPlugin(row);
                }
                
            }
            
            // Code 1 builds a confirmation: ETV receivers get their own wording, and other plugins
            // are named by format. When the result lists tasks, a note and the task list are
            // appended.
            if (1 == resultCode)
            {
                if (dataProvider.isEtvReceiverPlugin(row))
                {
                    message = epgMessages.confirmEtvReceiver(localizedAction);
                   
                }
                else
                {
                    message = epgMessages.confirmMgmtPlugin(localizedAction, row.getFormatName());
                }
                
                if (!result.getTasks().isEmpty())
                {
                    message += epgMessages.theFollowingTaskWillBeImpacted(localizedPluginType);
                    message = UiUtis.buildMessage(message, result.getTasks());
                }
             
                // OK runs the operation; Cancel only refreshes the table, which resets a declined
                // checkbox change.
                PopupBuilder.confirm(message, addConfirmOkAction(), addConfirmCancelAction());
              
            
            }
            
            // Code 2 lists the running tasks in an alert and refreshes without running any
            // operation.
            if (2 == resultCode)
            {
                message = epgMessages.alertRunningJob(localizedPluginType, localizedAction);
                PopupBuilder.alert(UiUtis.buildMessage(message,result.getRunningTasks()));
                pluginTable.refresh();
            }
            
            // Code 3 alerts and refreshes, with no operation.
            if (3 == resultCode)
            {
                PopupBuilder.alert(epgMessages.alertOtherVerActive());
                pluginTable.refresh();
            }
            
            // Code 0 only refreshes. The tests are separate ifs, but each checks a different
            // value, so at most one runs; any other code changes nothing beyond hiding the busy
            // indicator.
            if (0 == resultCode)
            {
                pluginTable.refresh();
            }
        }
        
        /**
         * @return the action that refreshes the table when the confirmation is cancelled
         */
        private CallbackAction addConfirmCancelAction()
        {
            return new CallbackAction()
            {
                public void doAction()
                {
                    pluginTable.refresh();
                }
            };
        }
        
        /**
         * @return the action that performs the confirmed deactivation or uninstall
         */
        private CallbackAction addConfirmOkAction()
        {
            return new CallbackAction()
            {
                public void doAction()
                {
                    // Reads the action and row of the enclosing callback, so the confirmed step
                    // matches the one that was checked.
                    if (action.equals(EPGPluginActions.ACTION_DEACTIVATE))
                    {
                        deactivatePlugin(row);
                    }
                    else
                    {
                        uninstallPlugin(row);
                    }
                }
            };
        }
        
    }
    
 
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private static final int SPACING = 2;
    
    /**
     * Set in createTable; when the permission check fails it stays null, and so does pluginTable.
     */
    private EPGPluginDataProvider dataProvider;
    
    /** The message area. */
    private final MessageArea messageArea = new MessageArea();
    
    /** The plugin table. */
    private Table<String, UIPluginInfo> pluginTable;
    
    /** The busy indicator. */
    private final BusyIndicator busyIndicator = new BusyIndicator();
    
    private final IPluginMgmtServiceAsync pluginMgmtService = GWT.create(IPluginMgmtService.class);
    
    private final EPGComponentMessagesWrapper epgMessages = new EPGComponentMessagesWrapper();
    
  
    /**
     * creates the panel, or an empty label if the user lacks plugin permission.
     */
    public EPGPluginListViewPanel()
    {
        
        // Without permission the panel alerts and shows an empty label; init never runs, so the
        // table, data provider and buttons are never built.
        if (!AuthManager.isAuthorized("EPGManager_Plugin"))
        {
            PopupBuilder.alert(epgMessages.permissionDenied());
            Label permissionDenied = new Label();
            this.initWidget(permissionDenied);
        }
        else
        {
            init();
        }
    }
    
    private void init()
    {
        
        VerticalContainer mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName("content-EPGPanel");
        // createTable has to run before refreshTable, which uses pluginTable.
        mainContainer.add(createTable());
        mainContainer.add(createButtonPanel());
        
        messageArea.reset();
        mainContainer.add(messageArea);
        // Loading starts before initWidget attaches the container.
        refreshTable();
        this.initWidget(mainContainer);
        
    }
    
    private void refreshTable()
    {
        // An initialized table only needs a refresh. Otherwise it is initialized first and
        // refreshed on success, and a failure is shown in the message area.
        if (pluginTable.isInitialized())
        {
            pluginTable.refresh();
            return;
        }
        
        pluginTable.initialize(new NeptuneAsyncCallback<Void>()
        {
            
            public void onNeptuneFailure(Throwable caught)
            {
                messageArea.setErrorMessage(caught.getLocalizedMessage());
                
            }
            
            public void onNeptuneSuccess(Void result)
            {
                pluginTable.refresh();
                
            }
        });
    }
    
    /**
     * creates the plugin table and its data provider.
     * 
     * @return result
     */
    private Table<String, UIPluginInfo> createTable()
    {
        // The provider receives this panel so its row widgets can call checkPlugin and
        // activatePlugin.
        this.dataProvider = new EPGPluginDataProvider(this);
        // The provider's busy signals drive the same indicator that the action RPCs use.
        dataProvider.setBusyNotifier(new EPGPluginDataProvider.IBusyNotifier()
        {
            
            public void startingToBeBusy()
            {
                busyIndicator.center();
                
            }
            
            public void doneBeingBusy()
            {
                busyIndicator.hide();
                
            }
        });
        
        this.pluginTable = new Table<String, UIPluginInfo>(this.dataProvider);
        pluginTable.getElement().setId("epgPluginMgmtTable");
        return pluginTable;
        
    }
    
    /**
     * the create panelButton.
     * 
     * @return HorizontalContainer the result
     */
    private HorizontalContainer createButtonPanel()
    {
        HorizontalContainer buttonPanel = new HorizontalContainer();
        
        ButtonWidget installButton = ButtonFactory.createInstallImageButton(constants.buttonLabelInstallNewPlugin(),
                new ClickHandler()
                {
                    
                    public void onClick(ClickEvent event)
                    {
                        // Each click opens a new upload popup, which is handed the table.
                        PluginFileUploadPopup popup = new PluginFileUploadPopup(pluginTable);
                        popup.center();
                        
                    }
                });
        
        buttonPanel.add(installButton);
        
        ButtonWidget refreshButton = ButtonFactory.createRefreshImageButton(new ClickHandler()
        {
            
            public void onClick(ClickEvent event)
            {
                pluginTable.refresh();
                
            }
        });
        
        buttonPanel.add(refreshButton);
        return buttonPanel;
        
    }
    
    /**
     * Called after a check returns code 5 or after the user confirms. The result comes back
     * through the same callback type, so its code is evaluated again.
     */
    public void uninstallPlugin(UIPluginInfo row)
    {
        busyIndicator.center();
        pluginMgmtService.uninstallPlugin(row.getId(), new UninstallAsyncCallback(row, EPGPluginActions.ACTION_UNINSTALL));
    }
    
    public void deactivatePlugin(UIPluginInfo row)
    {
        busyIndicator.center();
        pluginMgmtService.deactivatePlugin(row.getId(), new UninstallAsyncCallback(row, EPGPluginActions.ACTION_DEACTIVATE));
    }
    
    /**
     * check plugin status.
     * 
     * @param row
     *            the plugin to be checked
     * @param type
     *            the action on the plugin.
     */
    public void checkPlugin(UIPluginInfo row, EPGPluginActions type)
    {
        // Entry point for uninstall and deactivate from the table; the server's answer decides the
        // next step.
        busyIndicator.center();
        pluginMgmtService.checkPlugin(row.getId(), new UninstallAsyncCallback(row, type));
    }
    
    public void activatePlugin(UIPluginInfo row)
    {
        busyIndicator.center();
        // No check is sent before activation; the data provider has already tested for a missing
        // ETV receiver.
        pluginMgmtService.activiatePlugin(row.getId(), new UninstallAsyncCallback(row, EPGPluginActions.ACTION_ACTIVATE));
    }
    
}
