/*
 * Supplies the plugin management table with its columns and rows, and turns clicks in those rows
 * into calls on the owning EPGPluginListViewPanel. The column list is built once in the
 * constructor. Rows come from getRecords, which fetches the plugin list over RPC, caches it in
 * pluginList and brackets the call with the optional busy notifier. The enabled checkbox and the
 * uninstall button in each row route to checkPlugin or activatePlugin on the panel. Activation is
 * refused locally when isMissingEtvPlugin finds no active ETV receiver in the cached list, so that
 * check depends on getRecords having succeeded at least once.
 */
package com.ericsson.cms.epgmgmt.client.plugin;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPluginInfo;
import com.ericsson.cms.epgmgmt.client.model.UIPluginResult;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginType;
import com.ericsson.cms.epgmgmt.client.model.util.TableUtils;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtService;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtServiceAsync;
import com.ericsson.cms.epgmgmt.client.widget.AlignableCheckBoxView;
import com.ericsson.cms.epgmgmt.client.widget.ImageButtonBarView;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/** 
 *  the data provider of the plugin list table. 
 */
public class EPGPluginDataProvider implements DataProvider<String, UIPluginInfo>
{
    /** 
     *  type for busy notify. 
     */
    public interface IBusyNotifier
    {
        
        /**
         * before request server.
         */
        void startingToBeBusy();
        
        /**
         * after request server.
         */
        void doneBeingBusy();
    }
    
    /**
     * Holds the list from the last successful listPlugin call, replaced whole on each reload and
     * null before the first one; isMissingEtvPlugin scans it.
     */
    private List<UIPluginInfo> pluginList;
    
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    
    /**
     * Holds format names treated as built-in. Lookups upper-case the name first, so entries only
     * match when stored in upper case. A match hides the uninstall button and disables the enabled
     * checkbox for that row.
     */
    private final List<String> buildinPluginFormatNames;
    /**
     * Built once in the constructor; its order is the column order the table gets from getColumns.
     */
    private final List<Column<?, UIPluginInfo>> columns;
    private static final String TYPE_COLUMN = "type";
    private static final String FORMAT_COLUMN = "formatName";
    private static final String INFO_COLUMN = "info";
    private static final String VERSION_COLUMN = "version";
    private static final String DATE_COLUMN = "createdDate";
    private static final String UPDATE_COLUMN = "updatedDate";
    private static final String JARNAME_COLUMN = "jarName";
    private static final String ENABLED_COLUMN = "Enabled";
    private static final String ACTION_COLUMN = "Action";
    /**
     * GWT.create returns the generated async proxy for the plugin RPC interface.
     */
    private final IPluginMgmtServiceAsync pluginMgmtService = GWT.create(IPluginMgmtService.class);
    /**
     * Optional; while null, getRecords runs without any busy feedback.
     */
    private IBusyNotifier busyNotifier;
    private static final String STYLE_EXPORTSETTING_SMMAL_TEXT_SIZE = "epg-TableColumnPanel-dataCell-text";
    
    /**
     * @param panelView
     *            parent panelView
     */
    public EPGPluginDataProvider(final EPGPluginListViewPanel panelView)
    {
        columns = new ArrayList<Column<?, UIPluginInfo>>();
        
        columns.add(createTypeColumn(TYPE_COLUMN, constants.epgTypeLabel()));
        columns.add(TableUtils.createTextColumn(FORMAT_COLUMN, constants.epgFormatLabel(), FORMAT_COLUMN));
        columns.add(TableUtils.createTextColumn(INFO_COLUMN, constants.epgInfoLabel(), INFO_COLUMN));
        columns.add(TableUtils.createTextColumn(VERSION_COLUMN, constants.epgVersionLabel(), VERSION_COLUMN));
        columns.add(TableUtils.createDateTextColumn(DATE_COLUMN, constants.epgCreatedDateLabel(), DATE_COLUMN));
        columns.add(TableUtils.createDateTextColumn(UPDATE_COLUMN, constants.epgUpdatedDateLabel(), UPDATE_COLUMN));
        columns.add(TableUtils.createTextColumn(JARNAME_COLUMN, constants.epgFormatJarNameLabel(), JARNAME_COLUMN));
        // The enabled column receives the panel so its checkbox handler can call activatePlugin
        // and checkPlugin on it.
        columns.add(createEnabledColumn(panelView));
        
        // The action column exists only for users holding the plugin permission; without it, rows
        // have no uninstall button at all.
        if (AuthManager.isAuthorized("EPGManager_Plugin"))
        {
            columns.add(createUninstallActionColumn(panelView));
        }
        
        buildinPluginFormatNames = new ArrayList<String>();
        
    }
    
    /**
     * Shows the publisher label only when the type string is exactly Publisher; every other value,
     * including null, falls through to the provider label.
     */
    private Column<?, UIPluginInfo> createTypeColumn(String typeColumn, String epgTypeLabel)
    {
        return new ColumnBase<String, UIPluginInfo>(typeColumn, epgTypeLabel)
        {
            @Override
            public View<String> getView(UIPluginInfo record)
            {
                if ("Publisher".equals(record.getType()))
                {
                    return new LabelStringView(constants.pluginTypePublisher());
                }
                else
                {
                    return new LabelStringView(constants.pluginTypeProvider());
                }
            }
        };
        
    }
    
    /**
     * checks whether the format is a built-in epg format.
     * 
     * @param formatName
     *            the format
     * 
     * @return true if buildin epg format
     */
    private boolean isBuildinEpgFormat(String formatName)
    {
        // The name is upper-cased before the lookup, so the format name must not be null here.
        return buildinPluginFormatNames.contains(formatName.toUpperCase());
    }
    
    /**
     * creates the column with the uninstall button.
     * 
     * @param panelView
     *            the parent view
     * @return ColumnBase<String, UIPluginInfo> the result
     */
    private ColumnBase<String, UIPluginInfo> createUninstallActionColumn(final EPGPluginListViewPanel panelView)
    {
        
        ColumnBase<String, UIPluginInfo> deleteColumn = new ColumnBase<String, UIPluginInfo>(ACTION_COLUMN, constants.actionLabel())
        {
            @Override
            public View<String> getView(final UIPluginInfo record)
            {
                ImageButtonBarView v = new ImageButtonBarView(new String[] {constants.uninstallLabel()},
                                                              new String[] {"deleterow_button_icon"},
                                                              true);
                v.getWidget().setWidth("100%");
                // The button is still created but hidden for deleted rows and built-in formats, so
                // those rows can't be uninstalled from the table.
                v.getButton(0).setVisible(!(record.isDeleted() || isBuildinEpgFormat(record.getFormatName())));
                v.getButton(0).addClickHandler(new ClickHandler()
                {
                    
                    @Override
                    public void onClick(ClickEvent event)
                    {
                        // Uninstall goes through the server check first; the panel's callback then
                        // decides whether to uninstall at once, ask for confirmation or alert.
                        panelView.checkPlugin(record, EPGPluginActions.ACTION_UNINSTALL);
                    }
                });
                
                return v;
                
            }
        };
        
        deleteColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return deleteColumn;
    }
    
    /**
     * the active column.
     * 
     * @param panelView
     *            the parent panel
     * @return the result
     */
    private ColumnBase<Boolean, UIPluginInfo> createEnabledColumn(final EPGPluginListViewPanel panelView)
    {
        ColumnBase<Boolean, UIPluginInfo> activeColumn = new ColumnBase<Boolean, UIPluginInfo>(ENABLED_COLUMN,
                constants.epgFormatEnabledLabel())
        {
            @Override
            public View<Boolean> getView(final UIPluginInfo record)
            {
                // Read-only rows are always disabled; otherwise the checkbox is editable unless
                // the row is deleted or a built-in format. For example, a row that is not
                // read-only, not deleted and not built-in gives true.
                boolean isEnabled = record.isReadOnly() ? false : !(record.isDeleted() || isBuildinEpgFormat(record.getFormatName()));
                // The checked state mirrors isActive, whether or not the box can be edited.
                AlignableCheckBoxView view = new AlignableCheckBoxView(record.isActive(),
                        isEnabled,
                        HasHorizontalAlignment.ALIGN_CENTER);
                // Each rendered cell gets its own listener, bound to that row's record.
                view.getCheckbox().addValueChangeHandler(new ActiveChangeListener(record, panelView));
                return view;
            }
        };
        
        activeColumn.setCellStyle(STYLE_EXPORTSETTING_SMMAL_TEXT_SIZE);
        return activeColumn;
    }
    
    /**
     * handles toggling of the enabled checkbox.
     * 
     */
    class ActiveChangeListener implements ValueChangeHandler<Boolean>
    {
        private final UIPluginInfo format;
        private final EPGPluginListViewPanel panel;
        
        /**
         * Keeps the row record and the panel that runs the resulting action.
         */
        public ActiveChangeListener(UIPluginInfo format, EPGPluginListViewPanel view)
        {
            this.format = format;
            this.panel = view;
        }
        
        /**
         * Checking a box activates at once unless an ETV receiver is missing. Unchecking never
         * deactivates directly: it asks the panel to run the server check for a deactivate action,
         * which may go ahead, confirm or refuse.
         */
        public void onValueChange(ValueChangeEvent<Boolean> event)
        {
            if (event.getValue())
            {
                // When refused, the box is set back to false with events suppressed by the second
                // argument, so this handler is not re-entered, and an alert explains why.
                if (isMissingEtvPlugin(format))
                {
                    ((CheckBoxWidget)event.getSource()).setValue(false, false);
                    PopupBuilder.alert(messages.cannotEnablePluginMissingEtvRecevier());
                }
                else
                {
                    // Activation skips the server check that deactivation and uninstall go
                    // through.
                    panel.activatePlugin(format);
                }
            }
            else
            {
                panel.checkPlugin(format, EPGPluginActions.ACTION_DEACTIVATE);
            }
            
        }
        
    }
    
    
    
    @Override
    public void initialize(AsyncCallback<Void> callback)
    {
        // No preparation is needed, so the table can ask for rows straight away.
        callback.onSuccess(null);
        
    }
    
    @Override
    public List<Column<?, UIPluginInfo>> getColumns()
    {
        return columns;
    }
    
    @Override
    public void getRecords(final AsyncCallback<List<UIPluginInfo>> callback)
    {
        // The busy state starts before the RPC and is cleared in both callbacks, so it always ends
        // whether the call fails or succeeds.
        notifyBusyStart();
        pluginMgmtService.listPlugin(new AsyncCallback<UIPluginResult>()
        {
            
            @Override
            public void onFailure(Throwable caught)
            {
                // In both paths the table's callback runs before the busy notifier is cleared.
                callback.onFailure(caught);
                notifyBusyFinish();
            }
            
            @Override
            public void onSuccess(UIPluginResult result)
            {
                List<UIPluginInfo> plugins = result.getUiPlugins();
                // Cached for isMissingEtvPlugin before the table receives the same list.
                pluginList = plugins;
                callback.onSuccess(plugins);
                
                notifyBusyFinish();
            }
        });
    }
    
    @Override
    public void getRecord(String key, AsyncCallback<UIPluginInfo> callback)
    {
        
    }
    
    @Override
    public boolean isRecordCountEnabled()
    {
        return true;
    }
    
    public boolean isCheckboxEnabled()
    {
        return false;
    }
    
    private void notifyBusyStart()
    {
        if (busyNotifier != null)
        {
            busyNotifier.startingToBeBusy();
        }
    }
    
    /**
     * The notifier is read when the call starts and again when its callback runs, so replacing it
     * mid-call splits the start and finish signals between two notifiers.
     */
    public void setBusyNotifier(IBusyNotifier busyNotifier)
    {
        this.busyNotifier = busyNotifier;
    }
    
    private void notifyBusyFinish()
    {
        if (busyNotifier != null)
        {
            busyNotifier.doneBeingBusy();
        }
    }
    
    /**
     * True only when the format is exactly ETV (case-sensitive) and the type equals the string
     * form of the RECEIVER constant. The panel also uses it to choose the ETV-specific
     * confirmation text.
     */
    public boolean isEtvReceiverPlugin(UIPluginInfo plugin)
    {
        return "ETV".equals(plugin.getFormatName())
                && PluginType.RECEIVER.toString().equals(plugin.getType());
        
    }
    
    /**
     * Caution: there isn't any check for plugin differency. once there is a receiver plugin created and activated, then it
     * returns false.
     * 
     * @return true if the plugin needs an active ETV receiver plugin and none exists
     */
    private boolean isMissingEtvPlugin(UIPluginInfo plugin)
    {
        // Provider plugins never need a receiver, and ETV-format plugins are exempt too, which
        // covers the receiver itself.
        if (PluginType.PROVIDER.toString().equals(plugin.getType()))
        {
            return false;
        }
        
        if ("ETV".equals(plugin.getFormatName()))
        {
            return false;
        }
        
        // Any one active, non-deleted ETV receiver in the cached list is enough. For example, a
        // non-provider, non-ETV plugin checked against a list that holds only a deleted ETV
        // receiver finds no match, so the method returns true and the checkbox is reset.
        for (UIPluginInfo p : pluginList)
        {
            
            if (isActiveEtvReceiver(p))
            {
                return false;
            }
        }
        return true;
    }
    
    private boolean isActiveEtvReceiver(UIPluginInfo p)
    {
        // A deleted receiver counts as absent even when it is still flagged active.
        return isEtvReceiverPlugin(p) && p.isActive() && !p.isDeleted();
    }
    
}
