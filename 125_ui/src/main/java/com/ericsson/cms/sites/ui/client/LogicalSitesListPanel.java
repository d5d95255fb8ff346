/*
 * Shows every logical site as a radio-button row and moves the site selected in the BasicTab tree
 * into the chosen logical site. The constructor starts an asynchronous load whose result fills the
 * table, and clicks update the selected id and name. If the node already belongs to a different
 * logical site, the Move button asks for confirmation before calling associateLogicalSite. The
 * outcome goes to the caller's callback as a success message, as null when nothing changed, or as
 * the failure.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class LogicalSitesListPanel extends Composite
{
    private static final String TABLE_STYLE = "sites-trackingSitesList";
    private static final String HEADER_ROW_STYLE = "sites-trackingSitesList-header";
    private static final String DATA_ROW_STYLE = "sites-trackingSitesList-data";
    private static final String LOGICAL_SITE_RADIO_GROUP = "logicalSiteRadioGroup";
    
    /**
     * Supplies the tree node being moved: its id is sent to the service, and its name appears in
     * the confirmation and success messages.
     */
    private final BasicTab basicTab;
    private BusyIndicator busyIndicator = new BusyIndicator(true);
    
    private FlexTable table = new FlexTable();
    /**
     * The logical site the node currently belongs to, or null. It preselects a radio button and
     * decides whether a confirmation is shown.
     */
    private Integer logicalSiteId;
    
    /**
     * Receives each outcome: a message on success, null when the chosen site equals the current
     * one, or the exception on failure.
     */
    private AsyncCallback<String> callback;
    
    /**
     * Stays null until a radio button is clicked or preselected; while it is null, the Move button
     * does nothing.
     */
    private Integer selectedLogicalSiteId = null;
    private String selectedLogicalSiteName;

    /**
     * GWT.create returns the generated RPC proxy for IUISiteService.
     */
    private IUISiteServiceAsync service = (IUISiteServiceAsync) GWT.create(IUISiteService.class);
    private I18nSitesConstants constants = new I18nSitesConstants();
    private I18nSitesMessages sitesMessages = new I18nSitesMessages();
    
    LogicalSitesListPanel(BasicTab basicTab, Integer logicalSiteId, AsyncCallback<String> callback)
    {
        this.basicTab = basicTab;
        this.logicalSiteId = logicalSiteId;
        this.callback = callback;
        
        table.addStyleName(TABLE_STYLE);
        
        VerticalContainer mainPanel = new VerticalContainer();
        mainPanel.add(table);
        final ButtonWidget moveButton = new ButtonWidget(constants.buttonLabelMove());

        moveButton.removeStyleName("gwt-Button");
        moveButton.addStyleName("ebBtn");
        moveButton.addStyleName("addgreen_button_icon");
        
        moveButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event) 
            {
                confirmMoveToLogicalSites();
            }  
        });
        
        mainPanel.add(moveButton);
        
        // Runs before initWidget, but the table is filled only when the asynchronous response
        // arrives.
        load();
        
        initWidget(mainPanel);
    }
    
    private void load()
    {
        busyIndicator.center();
        service.getAllLogicalSites(new NeptuneAsyncCallback<List<UISite>>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                busyIndicator.hide();
                Window.alert(constants.loadingAllLogicalSitesFailed());
            }

            @Override
            public void onNeptuneSuccess(List<UISite> logicalSites)
            {
                // buildTable adds rows without clearing the table; it runs once per panel because
                // load is called only from the constructor.
                buildTable(logicalSites);
                busyIndicator.hide();
            }
        }); 
    }
    
    private void buildTable(List<UISite> logicalSites)
    {
    	// Row 0 is the header, with an empty first cell above the radio column, so data rows start
    	// at index 1.
    	table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
    	
        table.setWidget(0, 0, new LabelWidget());
        table.setWidget(0, 1, new LabelWidget(constants.fieldLabelName()));
        table.setWidget(0, 2, new LabelWidget(constants.fieldLabelExternalId()));
        table.setWidget(0, 3, new LabelWidget(constants.fieldLabelDescription()));
        
        int rowIndex = 1;
        
        // One handler serves every radio button, reading the site id back from the form value and
        // the name from the title set below.
        ClickHandler clickHandler = new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                RadioButtonWidget radioButton = (RadioButtonWidget)event.getSource();
                selectedLogicalSiteId = Integer.valueOf(radioButton.getFormValue());
                selectedLogicalSiteName = radioButton.getTitle();
            }
        }; 
       
        for (UISite ls : logicalSites)
        {
        	table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);
        	
            // Sharing one group name makes the buttons mutually exclusive, so only one logical
            // site can be chosen.
            RadioButtonWidget radioButton = new RadioButtonWidget(LOGICAL_SITE_RADIO_GROUP);
            radioButton.setFormValue(ls.getId().toString());
            radioButton.setTitle(ls.getName());
            // Preselecting the current logical site also seeds the selection fields, so pressing
            // Move without clicking anything reports no change.
            if (logicalSiteId != null && logicalSiteId.equals(ls.getId()))
            {
                radioButton.setValue(true);
                selectedLogicalSiteId = ls.getId();
                selectedLogicalSiteName = ls.getName();
            }
            radioButton.addClickHandler(clickHandler);
            
            table.setWidget(rowIndex, 0, radioButton);
            table.setWidget(rowIndex, 1, new LabelWidget(ls.getName()));
            table.setWidget(rowIndex, 2, new LabelWidget(ls.getExternalId()));
            table.setWidget(rowIndex, 3, new LabelWidget(ls.getDescription()));
            
            rowIndex++;
        }
    }
    
    private void confirmMoveToLogicalSites()
    {
        if (selectedLogicalSiteId == null)
        {
            return;
        }
                
        if (logicalSiteId != null)
        {
            // Choosing the current logical site again reports success with a null message and
            // makes no service call.
            if (logicalSiteId.equals(selectedLogicalSiteId))
            {
                callback.onSuccess(null);
            }

            else
            {
                ConfirmDialog confirmDialog = new ConfirmDialog(
                    sitesMessages.confirmMoveToLogicalSite(basicTab.getSelectedTreeNode().getName(), selectedLogicalSiteName),
                    new Command()
                    {
                        @Override
                        public void execute()
                        {
                            moveToLogicalSites();
                        }
                    },
                    null);
                confirmDialog.center();;
                confirmDialog.show();
            }
        }

        else
        {
            // A node without a logical site is moved at once, without confirmation.
            moveToLogicalSites();
        }
    }

    private void moveToLogicalSites()
    {
        busyIndicator.center();
        // Arguments follow associateLogicalSite(logicalSiteId, siteId): the chosen logical site,
        // then the selected tree node's id.
        service.associateLogicalSite(selectedLogicalSiteId, basicTab.getSelectedTreeNode().getId(), new NeptuneAsyncCallback<Void>()
        {

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                busyIndicator.hide();
                // The alert appends the failure's localized message, or nothing when caught is
                // null, and the failure then goes on to the callback.
                Window.alert(constants.loadingAllLogicalSitesFailed() + " | " + (caught == null ? "" : caught.getLocalizedMessage()));
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Void result)
            {
                busyIndicator.hide();
                callback.onSuccess(sitesMessages.moveToLogicalSiteSuccess(basicTab.getSelectedTreeNode().getName(), selectedLogicalSiteName));
            }
        });
    }
    
    @Override
    protected void onUnload()
    {
        super.onUnload();
        // Hiding the indicator on unload keeps it from staying on screen if the panel is removed
        // while a request is still pending.
        busyIndicator.hide();
    }
}
