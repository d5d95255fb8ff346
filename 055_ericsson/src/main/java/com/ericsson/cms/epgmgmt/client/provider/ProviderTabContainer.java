/*
 * Builds the provider editor: a tab container holding a basic-details tab (index 0) and a
 * plugin-properties tab (index 1), above a panel with save and delete buttons. The public view
 * methods and anchorChanged load a provider through the provider service, fill both tabs and set
 * which buttons show from the user's authorizations. Save runs the basic-form validation, then
 * optional server-side plugin validation, then either an update guarded by a route-status check or
 * a create. Delete removes the current provider after a confirm dialog. The shared fields
 * providerID, formatID and uiProvider decide between create and update mode and how the plugin tab
 * is rebuilt each time it is selected.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This widget defines a tab container with the provider tab panels and the
 * save and delete buttons.
 * 
 */
public class ProviderTabContainer extends Composite {

    private ProviderListPanel providerList;
    private Map<String, String> info;
    private NeptuneSecurity security;
    private VerticalContainer mainPanel;
    private LabelWidget errorMessageLabel;
    private TabContainer tabContainer;
    private ProviderBasicTab basicTab;
    private PropertiesTab pluginTab;
    /**
     * Filled by addTabs in a fixed order, basic tab at index 0 and plugin tab at index 1; the
     * selection handler relies on index 1 being the plugin tab.
     */
    private List<IProviderTab> tabs = new ArrayList<IProviderTab>();
    private BusyIndicator busyIndicator = new BusyIndicator();
    private IEPGManagerProviderServiceAsync providerService = GWT.create(IEPGManagerProviderService.class);
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
    private IEPGPluginManagerServiceAsync pluginManagerService = GWT.create(IEPGPluginManagerService.class);
    private static final String STYLE_TABCONTAINER = "epg-tabContainer";
    /**
     * Package-private and handed to both tabs by addTabs, so each tab works with the same save and
     * delete buttons.
     */
    HorizontalPanel buttonsPanel = new HorizontalPanel();
    private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";
    private ButtonWidget deleteButton;
    private ButtonWidget saveButton;
    /**
     * Zero (or below) means no stored provider and puts save into create mode; values of 1 and up
     * mean an existing provider and make save run an update.
     */
    private Long providerID = 0L;
    /**
     * Format picked on the plugin tab but not yet saved; clear() sets it to 0, and a null value is
     * turned into 0 by the selection handler before a form is built.
     */
    private Long formatID = 0L;
    /** The message area used to show confirmation and error messages */
    private MessageArea messageArea;
    private EPGComponentMessages constantsMsg = GWT.create(EPGComponentMessages.class);
    /**
     * Set only inside the route-status callback of onCommit, where it decides whether the update
     * request is sent.
     */
    private boolean isUpdate = false;
    /**
     * Current provider model; replaced when a provider is loaded, when save rebuilds it from the
     * forms, and when a delete succeeds.
     */
    private UIProvider uiProvider = new UIProvider();

    /**
     * Constructor
     * 
     * @param providerListPanel
     * @param info
     * @param messageArea
     */
    public ProviderTabContainer(ProviderListPanel providerListPanel, Map<String, String> info, MessageArea messageArea) {
        this.providerList = providerListPanel;
        this.info = info;
        this.messageArea = messageArea;
        security = NeptuneApplication.getApplication().getSecurity();
        for (int i = 0; i < tabs.size(); i++) {
            tabContainer.getTabBar().setTabEnabled(i, true);
        }

        // The panel holds the tab container first and then the button panel, which addTabs
        // appends.
        mainPanel = new VerticalContainer();
        mainPanel.setWidth("100%");
        mainPanel.setHeight("100%");
        tabContainer = new TabContainer();
        mainPanel.add(tabContainer);

        tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
            /**
             * Called when a tab is selected.
             * 
             * @param event
             *            the selection event
             */
            @Override
            public void onSelection(final SelectionEvent<Integer> event) {
                // 1. Notify all the tab widgets of the change in selection
                for (int i = 0; i < tabs.size(); i++) {
                    // Any tab other than index 1: each tab is told whether it is the selected one.
                    // Index 1: the plugin form is rebuilt on the first pass (i = 0), tab 1 is
                    // marked selected, and the loop stops, so the basic tab's setSelected is not
                    // called in this case.
                    if (((Integer) event.getSelectedItem()).intValue() != 1) {
                        ( tabs.get(i) ).setSelected(i == (Integer) event.getSelectedItem());
                    }
                    else {
                        // Takes the widget at the selected index, which is the same PropertiesTab
                        // that addTabs added at index 1.
                        pluginTab = (PropertiesTab) tabContainer.getWidget((Integer) event.getSelectedItem());

                        // Insert mode, checked in order: property values kept from a failed save
                        // are rebuilt so the user's entries come back; otherwise a null temporary
                        // format becomes 0 and an empty form for format 0 is built; otherwise the
                        // form for the chosen temporary format is built.
                        if (getProviderID() <= 0) { // insert
                            if (getUiProvider().getPluginPropertyValues() != null) {
                                pluginTab.buildUpdateProviderPropertiesForm(getUiProvider().getPluginPropertyValues());
                            }
                            else if (getTempFormatID() == null) {
                                setTempFormatID(0L);
                                pluginTab.buildProviderPropertiesForm(0L);
                            }
                            else {
                                pluginTab.buildProviderPropertiesForm(getTempFormatID());
                            }
                        }
                        else { // update
                            // Update mode, checked in order: a null temporary format gives the
                            // format-0 form; a positive temporary format other than the stored
                            // format gives that format's form; stored property values, even an
                            // empty list when the stored format id is above 0, are rebuilt;
                            // anything else falls back to the temporary format's form.
                            if (getTempFormatID() == null) {
                                setTempFormatID(0L);
                                pluginTab.buildProviderPropertiesForm(0L);
                            }
                            else if (getTempFormatID() != getUiProvider().getFormatDetails().getId()
                                    && getTempFormatID() > 0) {
                                pluginTab.buildProviderPropertiesForm(getTempFormatID());
                            }
                            else if (getUiProvider().getPluginPropertyValues().size() > 0) {
                                pluginTab.buildUpdateProviderPropertiesForm(getUiProvider().getPluginPropertyValues());
                            }
                            else if (getUiProvider().getPluginPropertyValues().size() <= 0
                                    && getUiProvider().getFormatDetails().getId() > 0) {
                                pluginTab.buildUpdateProviderPropertiesForm(getUiProvider().getPluginPropertyValues());
                            }
                            else {
                                pluginTab.buildProviderPropertiesForm(getTempFormatID());
                            }
                        }
                        ( tabs.get(1) ).setSelected(1 == (Integer) event.getSelectedItem());
                        break;

                    }

                }
            }

        });

        tabContainer.addStyleName(STYLE_TABCONTAINER);

        // Must run after tabContainer and mainPanel exist, because it adds the tabs and the button
        // panel to them; initWidget comes last once the whole tree is built.
        addTabs();

        initWidget(mainPanel);
    }

    /**
     * Adds the tabs in tab container
     */
    private void addTabs() {
        basicTab = new ProviderBasicTab(providerList, info);
        pluginTab = new PropertiesTab(providerList, info);

        // The buttons are created before the tabs receive buttonsPanel, so the tabs get a panel
        // that already holds both buttons.
        createButtons();

        basicTab.setMessageArea(messageArea);
        basicTab.setParentTabContainer(this);
        basicTab.setProviderListWidget(providerList);
        basicTab.setButtonsPanel(buttonsPanel);

        pluginTab.setMessageArea(messageArea);
        pluginTab.setParentTabContainer(this);
        pluginTab.setPublisherListWidget(providerList);
        pluginTab.setButtonsPanel(buttonsPanel);

        tabs.add(basicTab);
        tabs.add(pluginTab);

        tabContainer.add(basicTab, basicTab.getDisplayName());
        tabContainer.add(pluginTab, pluginTab.getDisplayName());
        mainPanel.add(buttonsPanel);
    }

    private void createButtons() {

        // Runs clear() first, which also sets the temporary format to 0, then validates the basic
        // form; failure and success take separate paths below.
        saveButton = new ButtonWidget(constants.buttonLabelSave(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                clear();
                basicTab.getFormContainer().validate();
                List<String> validationMsg = basicTab.validate();

                if (validationMsg.size() > 0) {
                    // On a failed basic validation, the plugin tab's format and its entered values
                    // are saved, because clear() just zeroed the format; reopening tab 1 then
                    // rebuilds the form from them instead of starting empty.
                    setTempFormatID(pluginTab.getFormatId());
                    setPluginPropertieValues();
                    tabContainer.selectTab(0);
                    displayErrorMessages("", validationMsg, "");
                }
                else {
                    onValidate();
                }

            }
        });
        saveButton.addStyleDependentName("commit-button");
        // Both buttons start hidden; isButtonVisible and enableSaveButtons show them according to
        // the user's authorizations.
        saveButton.setVisible(false);
        buttonsPanel.add(saveButton);

        deleteButton = new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                onDelete();
            }
        });
        deleteButton.addStyleDependentName("dataloss-button");
        deleteButton.setVisible(false);
        buttonsPanel.add(deleteButton);
    }

    /**
     * Second save step after the basic form passes: copies both forms into uiProvider and routes
     * either to server-side plugin validation or straight to onCommit.
     */
    private void onValidate() {
        uiProvider = basicTab.setProviderForm();

        uiProvider.setId(getProviderID());
        // The endpoint id comes from the basic tab's existing endpoint, so an update keeps the
        // same retrieval endpoint record.
        uiProvider.getRetrievalDetails().setId(basicTab.getExistingEndPointID());

        clear();
        List<UIPluginProperty> uiPluginList = new ArrayList<UIPluginProperty>();
        uiPluginList = pluginTab.setPluginPropertiesForm();
        uiProvider.setPluginPropertyValues(uiPluginList);

        // Only a non-empty property list is sent for server validation; its success path calls
        // onCommit, which reads both forms again.
        if (uiPluginList.size() > 0) {
            validateProperties();
        }
        else {
            onCommit();
        }
    }

    /**
     * Stores the plugin tab's current entries on uiProvider so the selection handler or a failed
     * request can rebuild the form from them.
     */
    private void setPluginPropertieValues() {

        List<UIPluginProperty> uiPluginList = new ArrayList<UIPluginProperty>();
        uiPluginList = pluginTab.setPluginPropertiesForm();
        uiProvider.setPluginPropertyValues(uiPluginList);
    }

    /**
     * Called when the user commits the creation or update of a provider.
     */
    private void onCommit() {
        // The forms are read again here because onCommit is also reached from validateProperties,
        // after an asynchronous round trip.
        uiProvider = basicTab.setProviderForm();

        uiProvider.setId(getProviderID());
        uiProvider.getRetrievalDetails().setId(basicTab.getExistingEndPointID());

        clear();
        List<UIPluginProperty> uiPluginList = new ArrayList<UIPluginProperty>();
        uiPluginList = pluginTab.setPluginPropertiesForm();
        uiProvider.setPluginPropertyValues(uiPluginList);

        isUpdate = false;
        // Example: providerID 7 goes down the update path; 0 (a new provider) goes down the create
        // path.
        if (getProviderID() >= 1) {
            busyIndicator.center();
            // Update is two calls: a route-status check, then the update. A true status asks the
            // user to confirm and skips the update if the user cancels; a false status updates at
            // once.
            providerService.getProviderRouteStatus(uiProvider, new NeptuneAsyncCallback<Boolean>() {
                public void onNeptuneFailure(Throwable caught) {
                    if (caught instanceof ValidationException) {
                        ValidationException ve = (ValidationException) caught;

                        if (ve.getValidationMessages().size() > 0) {
                            displayErrorMessages("", ve.getValidationMessages(), "");
                        }
                    }
                    else {
                        displayErrorMessage("", caught.getLocalizedMessage(), "");
                    }
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(Boolean result) {
                    busyIndicator.hide();

                    if (result) {

                        if (Window.confirm(constantsMsg.providerRouteStatusMessage())) {
                            isUpdate = true;
                        }
                    }
                    else {
                        isUpdate = true;
                    }
                    if (isUpdate) {
                        busyIndicator.center();
                        providerService.update(uiProvider, new NeptuneAsyncCallback<Boolean>() {
                            public void onNeptuneFailure(Throwable caught) {
                                // After a failed update the entered plugin values are saved to
                                // uiProvider and the basic tab is shown with the errors.
                                setPluginPropertieValues();
                                tabContainer.selectTab(0);
                                if (caught instanceof ValidationException) {
                                    ValidationException ve = (ValidationException) caught;

                                    if (ve.getValidationMessages().size() > 0) {
                                        displayErrorMessages("", ve.getValidationMessages(), "");
                                    }
                                }
                                else {
                                    displayErrorMessage("", caught.getLocalizedMessage(), "");
                                }
                                busyIndicator.hide();
                            }

                            @Override
                            public void onNeptuneSuccess(Boolean result) {
                                // On success the provider list is reloaded with this provider's id
                                // so the list reflects the change.
                                setConfirmationMessage(constantsMsg.providerUpdatedSuccess());
                                providerList.reload(getProviderID(), null, false);
                                busyIndicator.hide();
                            }
                        });

                    }

                }
            });
            // Runs right after the route-status request is sent, not after it or the update has
            // finished.
            isButtonVisible();
        }
        else {
            busyIndicator.center();
            providerService.createProvider(uiProvider, new NeptuneAsyncCallback<Long>() {
                public void onNeptuneFailure(Throwable caught) {
                    setPluginPropertieValues();
                    tabContainer.selectTab(0);
                    if (caught instanceof ValidationException) {
                        ValidationException ve = (ValidationException) caught;

                        if (ve.getValidationMessages().size() > 0) {
                            displayErrorMessages("", ve.getValidationMessages(), "");
                        }
                    }
                    else {
                        displayErrorMessage("", caught.getLocalizedMessage(), "");
                    }
                    // After a failed create the save button is shown again so the user can retry.
                    saveButton.setVisible(true);
                    busyIndicator.hide();

                }

                @Override
                public void onNeptuneSuccess(final Long result) {
                    setConfirmationMessage(constantsMsg.providerSuccess());

                    // The new provider's details load only after a 5000 ms delay; the busy
                    // indicator centered before the create call stays up until run() hides it.
                    Timer sleepTimer = new Timer() {

                        @Override
                        public void run() {
                            setProviderID(result);
                            viewCreateProviderDetails(result);
                            // The provider now exists, so the update-mode rules for the buttons
                            // apply.
                            isButtonVisible(true);
                            busyIndicator.hide();
                        }
                    };
                    sleepTimer.schedule(5000);
                }
            });
        }
    }

    /**
     * Sends uiProvider to the server for plugin validation; on success it continues to onCommit,
     * on failure it switches to the plugin tab and rebuilds it from uiProvider's stored values so
     * the entries are not lost.
     */
    private void validateProperties() {

        providerService.validateProviderPlugin(uiProvider, new NeptuneAsyncCallback<List<String>>() {
            public void onNeptuneFailure(Throwable caught) {
                tabContainer.selectTab(1);
                pluginTab.buildUpdateProviderPropertiesForm(getUiProvider().getPluginPropertyValues());
                if (caught instanceof ValidationException) {
                    ValidationException ve = (ValidationException) caught;

                    if (ve.getValidationMessages().size() > 0) {
                        displayErrorMessages("", ve.getValidationMessages(), "");
                    }
                }
                else {
                    displayErrorMessage("", caught.getLocalizedMessage(), "");
                }
                // Re-enables save so the user can correct the properties and try again.
                saveButton.setEnabled(true);
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<String> result) {

                onCommit();

            }
        });

    }

    /**
     * Shows a provider just created: records its id, sets the history token, reloads the list on
     * it, fetches its details and selects the basic tab.
     */
    public void viewCreateProviderDetails(Long providerId) {
        clear();
        providerID = providerId;
        // The false flag adds the token to browser history without firing a history change event.
        History.newItem(buildAnchor(providerId), false);
        providerList.reload(providerId, null, false);
        getProviderDetails(providerId);
        isButtonVisible();
        tabContainer.selectTab(0);
    }

    /**
     * Puts the editor into create mode with an id of 0 and a blank provider whose format, endpoint
     * and endpoint-details objects are set to empty instances before the basic tab is shown.
     */
    public void viewCreateProvider() {
        clear();
        UIProvider uiProvider = new UIProvider();
        uiProvider.setId(0L);
        UIEpgFormat uiEpgFormat = new UIEpgFormat();
        UIEndPoint uiEndPoint = new UIEndPoint();
        UIEndPointDetails uiEndPintDtls = new UIEndPointDetails();
        uiEndPoint.setEndpointTypeDetails(uiEndPintDtls);
        uiProvider.setFormatDetails(uiEpgFormat);
        uiProvider.setRetrievalDetails(uiEndPoint);
        setProviderID(0L);
        setUiProvider(uiProvider);
        History.newItem("PMM.Provider", false);
        basicTab.showCreateProviderForm(uiProvider, true);
        tabContainer.selectTab(0);
    }

    private void onDelete() {
        final UIProvider uiDeleteProvider;
        uiDeleteProvider = getUiProvider();
        // The confirm text uses the name from the uiProvider field; nothing is sent to the server
        // if the user cancels.
        if (Window.confirm(constantsMsg.deleteProviderConfirmation(uiProvider.getName()))) {
            busyIndicator.center();
            providerService.removeProviderById(getProviderID(), new NeptuneAsyncCallback<Boolean>() {
                public void onNeptuneFailure(Throwable caught) {
                    if (caught instanceof ValidationException) {
                        ValidationException ve = (ValidationException) caught;

                        if (ve.getValidationMessages().size() > 0) {
                            displayErrorMessages("", ve.getValidationMessages(), "");
                        }
                    }
                    else {
                        displayErrorMessage("", caught.getLocalizedMessage(), "");
                    }
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(Boolean result) {
                    // After a successful delete every piece of shared state returns to its empty
                    // value, the plugin form is rebuilt for format 0, both buttons are hidden, and
                    // the list is reloaded with no selection.
                    uiProvider = new UIProvider();
                    setUiProvider(uiProvider);
                    setProviderID(0L);
                    setTempFormatID(0L);
                    pluginTab.buildProviderPropertiesForm(0L);
                    basicTab.showDefaultDisplayMessage();

                    disableButtons();
                    providerList.reload(null, null, false);
                    busyIndicator.hide();
                }
            });

        }
    }

    /**
     * Hides both buttons and resizes the basic tab's scroll panel, because the buttons' space
     * changes.
     */
    public void disableButtons() {
        saveButton.setVisible(false);
        deleteButton.setVisible(false);
        basicTab.updateScrollPanelSize();
    }

    /**
     * Resets every message and also zeroes the temporary format, so callers that need the plugin
     * tab's chosen format must read it again afterward, as the save handler does.
     */
    private void clear() {
        messageArea.reset();
        setConfirmationMessage("");
        basicTab.updateScrollPanelSize();
        setTempFormatID(0L);
    }

    /**
     * Like viewCreateProviderDetails but without its own list reload or tab selection;
     * getProviderDetails does both once the provider arrives.
     */
    public void viewProviderDetails(Long providerId) {
        clear();
        providerID = providerId;
        History.newItem(buildAnchor(providerId), false);
        getProviderDetails(providerId);

        isButtonVisible();
    }

    /**
     * Save shows if the user holds either EPGManager_Modify or EPGManager_Create; delete shows
     * only with EPGManager_Delete. Each button is set visible or hidden.
     */
    public void isButtonVisible() {

        // Disable or Enable Save Button
        if (ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" })
                || ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" })) {
            saveButton.setVisible(true);
        }
        else {
            saveButton.setVisible(false);
        };

        // Disable or Enable Delete Button
        if (ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" })) {
            deleteButton.setVisible(true);
        }
        else {
            deleteButton.setVisible(false);
        };

    }

    /**
     * The parameter shadows the isUpdate field. Create mode shows save only with EPGManager_Create
     * and never hides it here; update mode sets save from EPGManager_Modify. Delete is only ever
     * shown here, in update mode with EPGManager_Delete.
     */
    private void isButtonVisible(boolean isUpdate) {

        // Disable or Enable Save Button
        if (!isUpdate) {
            if (ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" })) {
                saveButton.setVisible(true);
            }
        }
        else {
            if (ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" })) {
                saveButton.setVisible(true);
            }
            else {
                saveButton.setVisible(false);
            };
        }

        // Disable or Enable Delete Button
        if (isUpdate && ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" })) {
            deleteButton.setVisible(true);
        }

    }

    /**
     * The returned token is built by concatenation: id 42 gives "PMM.Provider.id=42".
     */
    private String buildAnchor(long id) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("id", String.valueOf(id));
        AnchorTokenizer at = new AnchorTokenizer();
        at.buildAnchor(paramMap);
        String anchor = "PMM.Provider" + "." + "id=" + String.valueOf(id);
        return anchor;
    }

    /**
     * Fetches one provider and, on success, fills both tabs, stores the id and the model and
     * selects the basic tab; a null result leaves the current state unchanged.
     */
    private void getProviderDetails(Long providerId) {
        busyIndicator.center();
        providerService.getProvider(providerId, new NeptuneAsyncCallback<UIProvider>() {
            public void onNeptuneFailure(Throwable caught) {
                Window.alert(constants.loadingError() + " | " + constants.reason() + ": "
                        + (caught != null ? caught.getLocalizedMessage() : ""));
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(UIProvider uiProvider) {
                busyIndicator.hide();
                if (null == uiProvider) {
                    return;
                }
                // The list reload receives the index of the tab that is currently selected.
                providerList.reload(uiProvider.getId(), tabContainer.getTabBar().getSelectedTab(), true);
                setProviderID(uiProvider.getId());
                basicTab.showCreateProviderForm(uiProvider, false);
                pluginTab.buildUpdateProviderPropertiesForm(uiProvider.getPluginPropertyValues());
                // The callback parameter shadows the field, so the loaded provider has to be
                // stored explicitly; this happens after both forms are built.
                setUiProvider(uiProvider);
                tabContainer.selectTab(0);

            }
        });
    }

    /**
     * Create-mode buttons: save shown, delete hidden, with no authorization check.
     */
    public void enableSaveButtons() {
        saveButton.setVisible(true);
        deleteButton.setVisible(false);
    }

    private boolean isBlank(String s) {
        return (s == null || s.isEmpty());
    }

    /**
     * A blank anchor clears the selection and messages. Otherwise the id parameter is parsed:
     * "PMM.Provider.id=5" loads provider 5 in update mode, and 0 is accepted, but a negative id
     * does nothing.
     */
    public void anchorChanged(String anchor) {
        if (isBlank(anchor)) {
            providerList.reload(null, null, true);
            reset();
            tabContainer.selectTab(0);
        }
        else {
            AnchorTokenizer at = new AnchorTokenizer();
            Map<String, String> paramMap = at.parseAnchor(anchor);
            // A missing or non-numeric id leaves id null, so the anchor is ignored.
            Long id = null;
            try {
                id = Long.parseLong(paramMap.get("id"));
            }
            catch (NumberFormatException e) {
            }
            if (id != null && id >= 0) {
                getProviderDetails(id);
                isButtonVisible(true);
            }
        }
    }

    /**
     * Sets the contents of the ErrorMessage label meant to display messages
     * 
     * @param heading
     *            Header, ignores null
     * @param validationErrors
     *            List of validation errors, ignores null
     * @param message
     *            Footer, ignores null
     */
    private void displayErrorMessages(String heading, List<String> validationErrors, String message) {
        // The info message is cleared first so that only the error shows.
        setConfirmationMessage(null);

        // Example: heading "H", errors ["A", "B"] and footer "F" produce
        // "H<br><ul><li>A</li><li>B</li></ul>F"; an empty error list still adds an empty
        // "<ul></ul>".
        StringBuilder html = new StringBuilder();
        if (heading != null) {
            html.append(heading).append("<br>");
        }

        if (validationErrors != null) {
            html.append("<ul>");
            for (String e : validationErrors) {
                html.append("<li>" + e + "</li>");
            }
            html.append("</ul>");
        }

        if (message != null) {
            html.append(message);
        }
        messageArea.setErrorHTML(html.toString());
        basicTab.updateScrollPanelSize();
    }

    /**
     * Builds the plugin properties form for the current provider.
     */
    public void setPluginDetails() {

        if (getProviderID() <= 0) {
            pluginTab.buildProviderPropertiesForm(getTempFormatID());
        }
        else {
            if (formatID != null && formatID != getUiProvider().getFormatDetails().getId()
                    && getTempFormatID() > 0) {
                pluginTab.buildProviderPropertiesForm(getTempFormatID());
            }

            else if (getUiProvider().getPluginPropertyValues().size() > 0) {
                pluginTab.buildUpdateProviderPropertiesForm(getUiProvider().getPluginPropertyValues());
            }
        }

    }

    /**
     * Same HTML layout as displayErrorMessages, but the errors come as an array.
     */
    private void displayPropertyErrorMessages(String heading, String[] errmsglist, String message) {
        setConfirmationMessage(null);

        StringBuilder html = new StringBuilder();
        if (heading != null) {
            html.append(heading).append("<br>");
        }

        if (errmsglist != null) {
            html.append("<ul>");
            for (String e : errmsglist) {
                html.append("<li>" + e + "</li>");
            }
            html.append("</ul>");
        }

        if (message != null) {
            html.append(message);
        }
        messageArea.setErrorHTML(html.toString());
        basicTab.updateScrollPanelSize();
    }

    /**
     * Wraps the single error in a one-item list, so it looks the same as the multi-error messages.
     */
    private void displayErrorMessage(String heading, String errmsg, String message) {
        setConfirmationMessage(null);

        StringBuilder html = new StringBuilder();
        if (heading != null) {
            html.append(heading).append("<br>");
        }

        if (errmsg != null) {
            html.append("<ul>");
            html.append("<li>" + errmsg + "</li>");
            html.append("</ul>");
        }

        if (message != null) {
            html.append(message);
        }
        messageArea.setErrorHTML(html.toString());
        basicTab.updateScrollPanelSize();
    }

    /**
     * The info message is set, then both tabs' scroll panels are resized.
     */
    private void setConfirmationMessage(String message) {
        messageArea.setInfoMessage(message);
        basicTab.updateScrollPanelSize();
        pluginTab.updateScrollPanelSize();
    }

    /**
     * Unlike clear(), resets only the message area and leaves the temporary format and the panel
     * sizes as they are.
     */
    private void reset() {
        messageArea.reset();
    }

    public UIProvider getUiProvider() {
        return uiProvider;
    }

    public void setUiProvider(UIProvider uiProvider) {
        this.uiProvider = uiProvider;
    }

    /**
     * @return the formatID
     */
    public Long getTempFormatID() {
        return formatID;
    }

    /**
     * @param tempFormatID
     *            the formatID to set
     */
    public void setTempFormatID(Long tempFormatID) {
        this.formatID = tempFormatID;
    }

    /**
     * @return the providerID
     */
    public Long getProviderID() {
        return providerID;
    }

    /**
     * @param providerID
     *            the providerID to set
     */
    public void setProviderID(Long providerID) {
        this.providerID = providerID;
    }

    @Override
    protected void onLoad() {

        super.onLoad();
    }

    @Override
    protected void onUnload() {
        // Hides the indicator if a pending call left it centered when the widget is removed.
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        super.onUnload();
    }

}
