/*
 * Edits one publisher record through a GWT composite with a basic-details tab, a plugin-properties
 * tab, and Save and Delete buttons, all talking to the asynchronous publisher service. Loading
 * starts from anchorChanged, viewPublisherDetails or viewCreatePublisherDetails, which fetch a
 * publisher by id, fill both tabs and keep the result in uiPublisher and publisherID. Save runs
 * local form validation, then server-side plugin validation when any property values exist, then
 * either creates a publisher (publisherID below 1) or updates one after a route-status check. The
 * tabs receive this container as their parent and share its publisherID, formatID and uiPublisher
 * through the public getters and setters. All feedback goes to the caller's MessageArea, with list
 * items HTML-escaped.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublisherTabContainer extends Composite
{

    /**
     * Root widget passed to initWidget; it stacks the tab container above the shared buttons
     * panel.
     */
    private VerticalContainer mainPanel;

    /**
     * Supplied by the caller and shared with both tabs; clear and reset empty it before new
     * messages are shown.
     */
    private MessageArea messageArea;

    /**
     * Index 0 holds the basic tab and index 1 the properties tab, in the order addTabs adds them;
     * the selection handler and every selectTab call rely on these indexes.
     */
    private TabContainer tabContainer;

    private static final String TABCONTAINER = "epg-tabContainer";

    private PublisherBasicTab publisherBasicTab;

    /**
     * Reassigned by the selection handler to whatever widget sits at index 1, which addTabs makes
     * this same properties tab.
     */
    private PublisherPropertiesTab publisherPropertiesTab;

    private PublisherListPanel publisherList;

    /**
     * Passed unchanged to both tab constructors.
     */
    private Map<String, String> info;

    private NeptuneSecurity security;

    /**
     * Centred before remote calls and hidden in their callbacks; onUnload also hides it so it
     * cannot outlive the widget.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();

    /**
     * The same panel instance is handed to both tabs and added below the tab container, so Save
     * and Delete show under either tab.
     */
    HorizontalPanel buttonsPanel = new HorizontalPanel();

    private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";

    private ButtonWidget deleteButton;

    private ButtonWidget saveButton;

    private EPGComponentConstants constants = GWT
            .create(EPGComponentConstants.class);

    private EPGComponentMessages constantsMsg = GWT
            .create(EPGComponentMessages.class);

    private IEPGPublisherServiceAsync publisherService = GWT
            .create(IEPGPublisherService.class);

    private IEPGPluginManagerServiceAsync pluginManagerService = GWT
            .create(IEPGPluginManagerService.class);

    /**
     * Zero marks a publisher not yet stored; onCommit treats values of 1 or more as an existing
     * record to update and anything lower as a new one to create.
     */
    private Long publisherID = 0L;

    /**
     * Current publisher model; replaced as a whole by getPublisherDetails, onValidate, onCommit,
     * viewCreatePublisher and a successful delete, not merged field by field.
     */
    private UIPublisher uiPublisher = new UIPublisher();
    
    private Long providerID = 0L;
    
    /**
     * Format whose property form should be built; clear sets it back to 0, and the selection
     * handler turns a null value into 0 before building.
     */
    private Long formatID = 0L;

    /**
     * Reset to false at the start of each onCommit and set true only when the route-status reply
     * is false or the user confirms the prompt.
     */
    private boolean isUpdate = false;
    
    /**
     * Kept in the same order as the tab container, so index i here matches tab index i there.
     */
    private List<IPublisherTab> tabs = new ArrayList<IPublisherTab>();

    /**
     * Stores the caller's list panel, info map and message area, builds the panel, registers the
     * tab selection handler, adds the tabs, and only then calls initWidget with the finished
     * panel.
     */
    public PublisherTabContainer(PublisherListPanel publisherList,
            Map<String, String> info, MessageArea messageArea)
    {
        this.publisherList = publisherList;
        this.info = info;
        this.messageArea = messageArea;
        
        security = NeptuneApplication.getApplication().getSecurity();
        
        for(int i=0; i<tabs.size(); i++){
            tabContainer.getTabBar().setTabEnabled(i, true);
        }
        
        mainPanel = new VerticalContainer();
        
        mainPanel.setWidth("100%");
        mainPanel.setHeight("100%");
        
        // Created before the selection handler and addTabs, both of which use it.
        tabContainer = new TabContainer();
        
        mainPanel.add(tabContainer);
        
        // On selecting any tab other than index 1, each tab is told whether it is the selected
        // one. On selecting index 1, the properties form is rebuilt for the current publisher and
        // format, and the loop stops after its first pass.
        tabContainer.addSelectionHandler(new SelectionHandler<Integer>()
        {

            @Override
            public void onSelection(SelectionEvent<Integer> event)
            {   
                for(int i=0; i < tabs.size(); i++)
                {
                    // The test is on the selected index, not on i, so for index 1 the else branch
                    // runs when i is 0 and the break below ends the loop.
                    if (((Integer) event.getSelectedItem()).intValue() != 1)
                    {                                                                                                
                        tabs.get(i).setSelected(i==((Integer) event.getSelectedItem()).intValue());
                    }
                    else
                    {
                        // Properties tab selected: rebuild its form for the current publisher/format
                        publisherPropertiesTab = (PublisherPropertiesTab) tabContainer.getWidget((Integer)event.getSelectedItem());                                            
                        // Publisher not yet stored: non-null property values already held in the
                        // model (for example those saved by setPluginPropertieValues after a
                        // failed save) win; otherwise a blank form is built for the current
                        // format, with null treated as 0.
                        if (getPublisherID() <= 0)
                        {
                            if(getUiPublisher().getPluginPropertyValues() != null)
                            {
                                publisherPropertiesTab.buildUpdatePublisherPropertiesForm(getUiPublisher()
                                        .getPluginPropertyValues());
                            }
                            else
                            {
                                if(getFormatID() == null)
                                {                     
                                    setFormatID(0l);
                                    publisherPropertiesTab.buildPublisherPropertiesForm(0l);
                                }
                                else
                                {
                                    publisherPropertiesTab.buildPublisherPropertiesForm(getFormatID());
                                }
                            }   
                        }
                        else
                        {   
                            // Stored publisher: a positive formatID that differs from the stored
                            // format's id means the format was changed, so a fresh form is built
                            // for it. Example: stored format 4 and formatID 7 builds the form for
                            // 7, while formatID 4 with three stored values rebuilds from those
                            // values.
                            if(getFormatID() == null){           
                                setFormatID(0l);
                                publisherPropertiesTab.buildPublisherPropertiesForm(0l);                                
                            }
                            else if(getFormatID().longValue() != getUiPublisher().getFormatDetails().getId() && getFormatID() >0)
                            {
                                publisherPropertiesTab.buildPublisherPropertiesForm(getFormatID());
                            }                            
                            else if (getUiPublisher().getPluginPropertyValues().size() > 0)
                            {
                                publisherPropertiesTab.buildUpdatePublisherPropertiesForm(getUiPublisher()
                                        .getPluginPropertyValues());
                            }
                            else if(getUiPublisher().getPluginPropertyValues().size() <= 0 && getUiPublisher().getFormatDetails().getId() > 0)
                            {
                                publisherPropertiesTab.buildUpdatePublisherPropertiesForm(getUiPublisher()
                                        .getPluginPropertyValues());
                            }                         
                            else
                            {
                                publisherPropertiesTab.buildPublisherPropertiesForm(getFormatID());
                            } 
                        }     
                        tabs.get(1).setSelected(1==((Integer) event.getSelectedItem()).intValue());
                        break;
                    }
                }
            }

        });
        
        tabContainer.addStyleName(TABCONTAINER);
        
        // Must run before initWidget below, so both tabs and the buttons exist when the widget is
        // attached.
        addTabs();
        
        initWidget(mainPanel);
    }

    /**
     * Creates both tabs, builds the buttons, and wires each tab to the shared message area, this
     * container, the list panel and the buttons panel. Each tab is then added to the tabs list and
     * to the tab container in the same order, fixing index 0 as basic and 1 as properties.
     */
    private void addTabs()
    {

        publisherBasicTab = new PublisherBasicTab(publisherList, info);
        publisherPropertiesTab = new PublisherPropertiesTab(publisherList, info);
        
        // Fills buttonsPanel with Save and Delete and sets the button fields before the tabs
        // receive the panel.
        createButtons();
        
        publisherBasicTab.setMessageArea(messageArea);
        publisherBasicTab.setParentTabContainer(this);
        publisherBasicTab.setPublisherListWidget(publisherList);
        publisherBasicTab.setButtonsPanel(buttonsPanel);
        
        publisherPropertiesTab.setMessageArea(messageArea);
        publisherPropertiesTab.setParentTabContainer(this);
        publisherPropertiesTab.setPublisherListWidget(publisherList);
        publisherPropertiesTab.setButtonsPanel(buttonsPanel);
        
        tabs.add(publisherBasicTab);
        tabs.add(publisherPropertiesTab);
        
        tabContainer.add(publisherBasicTab, publisherBasicTab.getDisplayName());
        
        tabContainer.add(publisherPropertiesTab, publisherPropertiesTab.getDisplayName());

        mainPanel.add(buttonsPanel);

    }
    
    /**
     * Treats null and the empty string alike; whitespace-only text counts as not blank.
     */
    private boolean isBlank(String s)
    {
        return s == null || s.isEmpty();
    }
    
    /**
     * An empty anchor force-reloads the list with no selection, clears messages and shows the
     * basic tab. Otherwise the "id" parameter is parsed from the anchor; for example an anchor
     * carrying id=12 loads publisher 12.
     */
    public void anchorChanged(String anchor)
    { 
        if (isBlank(anchor))
        {          
            publisherList.reload(null, null, true /* force */);
            reset();
            tabContainer.selectTab(0);
        }
        else
        {
            AnchorTokenizer at = new AnchorTokenizer();
            Map<String, String> paramMap = at.parseAnchor(anchor);
            Long id = null;
            try
            {
                id = Long.parseLong(paramMap.get("id"));
            }
            catch (NumberFormatException e)
            {
                // A missing or non-numeric id leaves id null, so the anchor is ignored.
            }
            // Zero passes this check as well; negative ids are ignored and leave the current view
            // as it is.
            if (id != null && id >= 0)
            {
                getPublisherDetails(id);
                // Update-mode visibility is applied at once, before the publisher details arrive.
                isButtonVisible(true);
            }
        }
    }
    
    
    /**
     * Shows the busy indicator and asks the service for one publisher. A failure shows an alert
     * with the localized reason. On success a null reply changes nothing; otherwise the list
     * reloads with this id selected and the current tab index, both tabs are filled, the model and
     * id are stored, and the basic tab is shown.
     */
    private void getPublisherDetails(Long providerId)
    {
        busyIndicator.center();        
        publisherService.getPublisher(providerId,
                new NeptuneAsyncCallback<UIPublisher>()
                { 
                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        // A null throwable gives an empty reason rather than failing while the
                        // alert text is built.
                        Window.alert(constants.loadingError() + " | "
                                + constants.reason()
                                + ": "
                                + ((caught != null) ? caught
                                        .getLocalizedMessage() : ""));
                        busyIndicator.hide();
                    }                 
                    
                    @Override
                    public void onNeptuneSuccess(UIPublisher uiPublisher)
                    {
                        busyIndicator.hide();
                        if (null == uiPublisher)
                        {
                            return;
                        }
                        publisherList.reload(uiPublisher.getId(), tabContainer.getTabBar().getSelectedTab(), true /*force*/);
                        setPublisherID(uiPublisher.getId());
                        // False selects the edit form rather than the create form, matching the
                        // true passed by viewCreatePublisher.
                        publisherBasicTab.showCreatePublisherForm(uiPublisher, false);
                        publisherPropertiesTab.buildUpdatePublisherPropertiesForm(uiPublisher.getPluginPropertyValues());
                        // Stored after the forms are filled; the selection handler and
                        // setPluginDetails later read this model.
                        setUiPublisher(uiPublisher);                        
                        tabContainer.selectTab(0);
                    }
                });
    }
    
    /**
     * Pushes the history token without firing a history event (the false argument), so
     * anchorChanged is not triggered a second time; buttons follow the user's Modify, Create and
     * Delete rights.
     */
    public void viewPublisherDetails(Long publisherId)
    {
        History.newItem(buildAnchor(publisherId), false);
        getPublisherDetails(publisherId);
        isButtonVisible();
    }
    
    /**
     * Encodes the id as the single "id" parameter and prefixes "Sites.Publisher."; anchorChanged
     * reads the same parameter back.
     */
    private String buildAnchor(long id)
    {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("id", String.valueOf(id));
        final AnchorTokenizer at = new AnchorTokenizer();
        String paramAnchor = at.buildAnchor(paramMap);
        return "Sites.Publisher." + paramAnchor;
    }
    
    private void createButtons()
    {
        // Clears messages (which also resets formatID to 0) and validates the basic tab. On errors
        // the format id and current property values are restored into state so the properties tab
        // can be rebuilt later, the basic tab is shown and the messages are listed; otherwise
        // onValidate continues the save.
        saveButton = new ButtonWidget(constants.buttonLabelSave(), new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {   
                clear();    
                publisherBasicTab.getFormContainer().validate();
                List<String> validationMsg = publisherBasicTab.validate();
                
                if(validationMsg.size() > 0)
                {
                    setFormatID(publisherPropertiesTab.getExistingFormatid());
                    setPluginPropertieValues();
                    tabContainer.selectTab(0);
                    displayErrorMessages("", validationMsg, "");
                }
                else
                {
                    onValidate();
                }
            }

        });

        saveButton.addStyleDependentName("commit-button");
        // Both buttons start hidden; isButtonVisible and enableSaveButtons decide when they
        // appear.
        saveButton.setVisible(false);
        buttonsPanel.add(saveButton);

        // Clears messages first so only the delete outcome is shown.
        deleteButton = new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {   
               clear();
                onDelete();
            }

        });

        deleteButton.addStyleDependentName("dataloss-button");
        deleteButton.setVisible(false);
        buttonsPanel.add(deleteButton);
    }
    
    /**
     * Copies the values currently entered on the properties tab into the model, which the
     * selection handler prefers when rebuilding that tab.
     */
    private void setPluginPropertieValues()
    {
        List<UIPluginProperty> uiPluginList = new ArrayList<UIPluginProperty>();
        uiPluginList = publisherPropertiesTab.setPluginPropertiesForm();
        uiPublisher.setPluginPropertyValues(uiPluginList);
    }
    
    /**
     * Builds the model from the basic form, applies the current publisher id and the existing
     * endpoint id, and attaches the property values. Server-side plugin validation runs only when
     * at least one property value exists; with none the commit starts directly.
     */
    private void onValidate()
    {   
        uiPublisher = publisherBasicTab.setPublisherForm();
        uiPublisher.setId(getPublisherID());
        uiPublisher.getRetrievalDetails().setId(publisherBasicTab.getExistingEndPointID());
        clear();
        List<UIPluginProperty> uiPluginList = new ArrayList<UIPluginProperty>();
        uiPluginList = publisherPropertiesTab.setPluginPropertiesForm();
        uiPublisher.setPluginPropertyValues(uiPluginList);
        
        if(uiPluginList.size() > 0)
        {
            validateProperties();  
        }
        else
        {
            onCommit();
        }        
    }
    
    /**
     * On success the returned list is not inspected and the commit proceeds. On failure the
     * properties tab is shown, rebuilt from the values just sent, and either the
     * ValidationException messages or the localized error text is displayed before Save is
     * re-enabled.
     */
    private void validateProperties()
    {
                publisherService.validatePublisherPlugin(uiPublisher, new NeptuneAsyncCallback<List<String>>()   
                {   
                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {   
                        tabContainer.selectTab(1);
                        publisherPropertiesTab.buildUpdatePublisherPropertiesForm(getUiPublisher().getPluginPropertyValues()); 
                        if (caught instanceof ValidationException)
                        {
                            ValidationException ve =  (ValidationException) caught;
                            // An empty message list leaves the message area blank, since clear
                            // already ran before this call.
                            if(ve.getValidationMessages().size() > 0)
                            {   
                                displayErrorMessages("", ve.getValidationMessages(), "");
                            }
                       }
                        else 
                        {
                            displayErrorMessage("", caught.getLocalizedMessage(), "");
                        } 
                        
                        saveButton.setEnabled(true);
                        busyIndicator.hide();
                    }
                    
                    @Override
                    public void onNeptuneSuccess(List<String> result)
                    {
                        onCommit();
                    }      
                });        
    }
    
    /**
     * Asks for confirmation using the current model's name. After a successful removal the model
     * is replaced by an empty one, the format goes back to 0 with a blank properties form, the
     * basic tab shows its default message, both buttons are hidden and the list reloads without
     * forcing.
     */
    private void onDelete()
    {   
        UIPublisher tempUIPublisher = new UIPublisher();
        tempUIPublisher = getUiPublisher();
        if (Window.confirm(constantsMsg.deletePublisherConfirmation(uiPublisher.getName())))
        {
            busyIndicator.center();
            // The id sent is the stored publisherID, not the id inside the model.
            publisherService.removePublisherById(getPublisherID(),new NeptuneAsyncCallback<Boolean>()
                    {

                        @Override
                        public void onNeptuneFailure(Throwable caught)
                        {
                            if (caught instanceof ValidationException)
                            {
                                ValidationException ve =  (ValidationException) caught;
                                if(ve.getValidationMessages().size() > 0)
                                {   
                                    displayErrorMessages("", ve.getValidationMessages(), "");
                                }
                            }
                            else 
                            {
                                displayErrorMessage("", caught.getLocalizedMessage(), "");
                            }           
                            busyIndicator.hide();
                        }

                        @Override
                        public void onNeptuneSuccess(Boolean result)
                        {   
                            uiPublisher = new UIPublisher();                            
                            setUiPublisher(uiPublisher);
                            setFormatID(0l);
                            publisherPropertiesTab.buildPublisherPropertiesForm(0l);
                            publisherBasicTab.showDefaultDisplayMessage();
                            disableButtons();
                            publisherList.reload(null, null, false /*force*/);
                            busyIndicator.hide();
                        }
        
                    });
        }
    }
    
    /**
     * Rebuilds the model from both forms again, since it can be reached from validateProperties'
     * success callback. An existing publisher is first checked for route status: a true reply
     * needs the user's confirmation before updating, a false reply updates at once. A new
     * publisher is created instead.
     */
    private void onCommit()
    {   
        uiPublisher = publisherBasicTab.setPublisherForm();        
        uiPublisher.setId(getPublisherID());    
        uiPublisher.getRetrievalDetails().setId(publisherBasicTab.getExistingEndPointID());
        clear();   
        List<UIPluginProperty> uiPluginList = new ArrayList<UIPluginProperty>();
        uiPluginList = publisherPropertiesTab.setPluginPropertiesForm();
        uiPublisher.setPluginPropertyValues(uiPluginList);
        // Cleared here so an answer from an earlier save cannot carry over into this one.
        isUpdate = false; 
        if(getPublisherID() >= 1)
        {   
            busyIndicator.center();
            publisherService.getPublisherRouteStatus(uiPublisher, new NeptuneAsyncCallback<Boolean>(){

                @Override
                public void onNeptuneFailure(Throwable caught)
                {
                    if (caught instanceof ValidationException)
                    {
                        ValidationException ve =  (ValidationException) caught;
                        if(ve.getValidationMessages().size() > 0)
                        {   
                            displayErrorMessages("", ve.getValidationMessages(), "");
                        }
                   }
                    else 
                    {
                        displayErrorMessage("", caught.getLocalizedMessage(), "");
                    }
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(
                        Boolean result)
                {   
                    busyIndicator.hide();
                    if(result)
                    {   
                        if (Window.confirm(constantsMsg.publisherRouteStatusMessage()))
                        {
                            isUpdate = true;
                        }                        
                    }
                    else
                    {       
                        isUpdate = true;
                    }
                    
                    
                    if(isUpdate)
                    {   
                        // The indicator was hidden when the route-status reply arrived, so it is
                        // shown again for the update call.
                        busyIndicator.center();
                        publisherService.updatePublisher(uiPublisher,
                                new NeptuneAsyncCallback<Boolean>()
                                {

                                    @Override
                                    public void onNeptuneFailure(Throwable caught)
                                    {   
                                        // Keeps the entered property values in the model so the
                                        // properties tab can be rebuilt after the error.
                                        setPluginPropertieValues();
                                        tabContainer.selectTab(0);
                                        if (caught instanceof ValidationException)
                                        {
                                            ValidationException ve =  (ValidationException) caught;
                                            if(ve.getValidationMessages().size() > 0)
                                            {   
                                                displayErrorMessages("", ve.getValidationMessages(), "");
                                            }
                                       }
                                        else 
                                        {
                                            displayErrorMessage("", caught.getLocalizedMessage(), "");
                                        }                                        
                                        busyIndicator.hide();
                                    }

                                    @Override
                                    public void onNeptuneSuccess(Boolean result)
                                    { 
                                        setConfirmationMessage(constantsMsg.PublisherUpdatedConfirmation());
                                        // Reloads the list with this publisher still selected,
                                        // without forcing.
                                        publisherList.reload(getPublisherID(), null, false /*force*/);
                                        busyIndicator.hide();
                                    }                
                        });
                    }
                }
                
            });
            // Runs straight after the route-status request is sent, before any reply arrives.
            isButtonVisible();
        }
        else
        {   
            busyIndicator.center();
            publisherService.createPublisher(uiPublisher,new NeptuneAsyncCallback<Long>()
            {

                @Override
                public void onNeptuneFailure(Throwable caught)
                {   
                    setPluginPropertieValues();
                    tabContainer.selectTab(0);
                    if (caught instanceof ValidationException)
                    {
                        ValidationException ve =  (ValidationException) caught;
                        if(ve.getValidationMessages().size() > 0)
                        {   
                            displayErrorMessages("", ve.getValidationMessages(), "");
                        }
                   }
                    else 
                    {
                        displayErrorMessage("", caught.getLocalizedMessage(), "");
                    }  
                    // Shows Save again after a failed create so the user can retry.
                    saveButton.setVisible(true);
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(Long result)
                {   
                    setConfirmationMessage(constantsMsg.PublisherCreatedConfirmation());
                    // Load the new publisher's details after a short delay
                    Timer sleepTimer = new Timer() 
                    {   
                    public void run() 
                    { 
                        // The reply is the new publisher's id; it becomes the current id before
                        // the details are loaded.
                        setPublisherID(result);
                        viewCreatePublisherDetails(result);
                        isButtonVisible(true);
                        busyIndicator.hide();
                    }
                    };
                    // Delay of 5000 milliseconds, about five seconds, between the create reply and
                    // loading the new record; the busy indicator stays up until the timer fires.
                    sleepTimer.schedule(5000);
                    
                }
                
      });
        }   
    }

    public UIPublisher getUiPublisher()
    {
        return uiPublisher;
    }

    public void setUiPublisher(UIPublisher uiPublisher)
    {
        this.uiPublisher = uiPublisher;
    }

    public Long getPublisherID()
    {   
        
        return publisherID;
        
    }

    public void setPublisherID(Long publisherID)
    {   
        this.publisherID = publisherID;        
    }
    
    /**
     * Only clears the message area, unlike clear, which also resets the confirmation text, scroll
     * size and formatID.
     */
    private void reset()
    {
        messageArea.reset();
    }
    
    /**
     * Clears messages, sets the id, pushes the history token without firing an event, reloads the
     * list with this id selected, then fetches the details; the fetch callback reloads the list
     * and selects the basic tab again once the reply arrives.
     */
    public void viewCreatePublisherDetails(Long publisherId)
    {   
        clear();
        this.publisherID = publisherId;        
        History.newItem(buildAnchor(publisherId), false);
        publisherList.reload(publisherId, null, false /*force*/);
        getPublisherDetails(publisherId);
        isButtonVisible();
        tabContainer.selectTab(0);
    }
    
    /**
     * Starts a new publisher: an empty model whose format and retrieval endpoint (with its type
     * details) are empty objects rather than null, id 0, the bare "Sites.Publisher" token without
     * firing an event, and the basic tab in create mode.
     */
    public void viewCreatePublisher()
    {   
        clear();
        UIPublisher uiPublisher = new UIPublisher();
        UIEpgFormat uiEpgFormat = new UIEpgFormat();
        UIEndPoint uiEndPoint = new UIEndPoint();
        UIEndPointDetails uiEndPintDtls = new UIEndPointDetails(); 
        uiEndPoint.setEndpointTypeDetails(uiEndPintDtls);
        uiPublisher.setFormatDetails(uiEpgFormat);
        uiPublisher.setRetrievalDetails(uiEndPoint);
        setPublisherID(0l);
        setUiPublisher(uiPublisher);
        History.newItem("Sites.Publisher", false);        
        publisherBasicTab.showCreatePublisherForm(uiPublisher, true);                
        tabContainer.selectTab(0);        
    }  
    
    /**
     * Resets messages and sets formatID to 0; callers that still need the format must restore it
     * afterwards, as the Save error path does with getExistingFormatid.
     */
    private void clear()
    {
        messageArea.reset();
        setConfirmationMessage("");
        publisherBasicTab.updateScrollPanelSize();
        setFormatID(0l);
    }
    
    @Override
    protected void onLoad()
    {
        super.onLoad();
    }
    
    /**
     * Hides an indicator left up by a callback that had not yet returned when the widget was
     * removed.
     */
    @Override
    protected void onUnload()
    {
        // Make sure the busy indicator is hidden
        if (busyIndicator != null)
        {
            busyIndicator.hide();
        }

        super.onUnload();
    }
    
    /**
     * Shows Save and hides Delete, whatever the user's rights.
     */
    public void enableSaveButtons()
    {
        saveButton.setVisible(true);
        deleteButton.setVisible(false);
    }

    public Long getProviderID()
    {
        return providerID;
    }

    public void setProviderID(Long providerID)
    {
        this.providerID = providerID;
    }
    
    /**
     * Save shows when the user holds Modify or Create rights, Delete only with Delete rights; each
     * button is hidden otherwise.
     */
    public void isButtonVisible()
    {
        if(ClientAuthorizationManager.isAuthorized("EPGManager_Modify")
                || ClientAuthorizationManager.isAuthorized("EPGManager_Create"))
        {
            saveButton.setVisible(true);
        }
        else
        {
            saveButton.setVisible(false);
        }
        
            if(ClientAuthorizationManager.isAuthorized("EPGManager_Delete"))
            {   
                deleteButton.setVisible(true);
            }
            else
            {
                deleteButton.setVisible(false);
            }
        }

    /**
     * In create mode Save is shown with Create rights and otherwise left as it was, not hidden. In
     * update mode Save follows Modify rights both ways. Delete is only ever shown here, in update
     * mode with Delete rights, and never hidden.
     */
    private void isButtonVisible(boolean isUpdate)
    {
        if(!isUpdate)
        {
            if(ClientAuthorizationManager.isAuthorized("EPGManager_Create"))
            {
                saveButton.setVisible(true);
            }
        }
        else if(ClientAuthorizationManager.isAuthorized("EPGManager_Modify"))
        {
            saveButton.setVisible(true);
        }
        else
        {
            saveButton.setVisible(false);
        }
        
        if (isUpdate)
        {
            if(ClientAuthorizationManager.isAuthorized("EPGManager_Delete"))
            {   
                deleteButton.setVisible(true);
            }
        }
    }
    
    /**
     * Hides both buttons and resizes the basic tab's scroll panel to the changed layout.
     */
    public void disableButtons()
    {
        saveButton.setVisible(false);
        deleteButton.setVisible(false);
        publisherBasicTab.updateScrollPanelSize();
    }

    public Long getFormatID()
    {
        return formatID;
    }

    public void setFormatID(Long formatID)
    {
        this.formatID = formatID;
    } 
    
    /**
     * Same layout as displayErrorMessages but for an array of messages: heading, escaped items in
     * a list, then the trailing message.
     */
    private void displayPropertyErrorMessages(String heading, String[] errmsglist, String message)
    {
        setConfirmationMessage(null);
        StringBuilder html = new StringBuilder();
        if (heading != null)
        {
            html.append(heading).append("<br>");
        }
        if (errmsglist != null)
        {
            html.append("<ul>");
            for (String e : errmsglist)
            {
                html.append("<li>" + escapeText(e) + "</li>");
            }
            html.append("</ul>");
        }
        if (message != null)
        {
            html.append(message);
        }
        messageArea.setErrorHTML(html.toString());
        publisherBasicTab.updateScrollPanelSize();
    }
    
    /**
     * Clears any confirmation text, then builds heading, a list of escaped errors and a trailing
     * message. Heading and message are appended as raw HTML and only list items are escaped; an
     * empty heading is non-null and still adds "<br>". Example: heading "", errors ["Name
     * required"], message "" gives "<br><ul><li>Name required</li></ul>".
     */
    private void displayErrorMessages(String heading, List<String> validationErrors, String message)
    {   
        setConfirmationMessage(null);
        StringBuilder html = new StringBuilder();
        if(heading != null)
        {
            html.append(heading).append("<br>");
        }
        if(validationErrors != null)
        {
        html.append("<ul>");
        for (String e : validationErrors)
        {
            html.append("<li>" + escapeText(e) + "</li>");
        }
        html.append("</ul>");
        }
        if(message != null)
        {
            html.append(message);
        }
        messageArea.setErrorHTML(html.toString());
        publisherBasicTab.updateScrollPanelSize();
    }
    
    /**
     * Single-error form of displayErrorMessages; a null error text skips the list entirely.
     */
    private void displayErrorMessage(String heading, String errmsg, String message)
    {   
        setConfirmationMessage(null);
        StringBuilder html = new StringBuilder();
        if(heading != null)
        {
            html.append(heading).append("<br>");
        }
        if(errmsg != null)
        {
        html.append("<ul>");
        html.append("<li>" + escapeText(errmsg) + "</li>");
        html.append("</ul>");
        }
        if(message != null)
        {
            html.append(message);
        }
        messageArea.setErrorHTML(html.toString());
        publisherBasicTab.updateScrollPanelSize();
    }
    
    /**
     * Null becomes the literal text "null"; other text has HTML special characters escaped by
     * GWT's SafeHtmlUtils.
     */
    private String escapeText(String text)
    {
        return (text == null) ? "null" : SafeHtmlUtils.htmlEscape(text);
    }
    
    /**
     * After every message change both tabs resize their scroll panels.
     */
    private void setConfirmationMessage(String message)
    {
        messageArea.setInfoMessage(message);        
        publisherBasicTab.updateScrollPanelSize();
        publisherPropertiesTab.updateScrollPanelSize();
    }
    
    /**
     * Same decision order as the selection handler without its null check: a new publisher builds
     * the form for formatID, a stored publisher with a changed positive format builds a fresh
     * form, and stored non-empty values rebuild the update form. In all other cases the form is
     * left untouched.
     */
    public void setPluginDetails()
    {   
        if (getPublisherID() <= 0)
        {          
            publisherPropertiesTab.buildPublisherPropertiesForm(getFormatID());
        }
        else if (formatID != null && formatID.longValue() != getUiPublisher().getFormatDetails().getId() && getFormatID() >0)
        {            
            publisherPropertiesTab.buildPublisherPropertiesForm(getFormatID());
        }
        else if (getUiPublisher().getPluginPropertyValues().size() > 0)
        {            
            publisherPropertiesTab.buildUpdatePublisherPropertiesForm(getUiPublisher().getPluginPropertyValues());
        }
    }

    public PublisherPropertiesTab getPublisherPropertiesTab()
    {
        return publisherPropertiesTab;
    }

    public void setPublisherPropertiesTab(PublisherPropertiesTab publisherPropertiesTab)
    {
        this.publisherPropertiesTab = publisherPropertiesTab;
    }
}
