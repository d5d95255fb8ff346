/*
 * Builds the plugin Properties tab of the provider UI: a dock panel holds a scroll panel, which
 * holds a vertical container showing either a hint label or a disclosure container around one
 * shared PluginPropertiesForm. buildProviderPropertiesForm fills the form from a format id, and
 * buildUpdateProviderPropertiesForm fills it from a given list of property values. Sizing is
 * driven by the window. onLoad registers a resize handler, and setSelected(true) also triggers a
 * resize. Both schedule a deferred command that derives pixel sizes from the window size, fixed
 * offsets and the heights of the message area and buttons panel. setMessageArea must therefore be
 * called before the tab is selected or the window is resized.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.ErrorPanel;
import com.ericsson.cms.epgmgmt.client.PluginPropertiesForm;
import com.ericsson.cms.epgmgmt.client.SuccessPanel;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;
import java.util.Map;

/**
 * Plugin Properties tab of the provider UI.
 * Shows the properties of the selected plugin format in a disclosure container,
 * or a hint message when no plugin with properties is selected.
 * <br>
 * The tab content is placed in a scroll panel that is resized with the browser window.
 */
public class PropertiesTab extends Composite implements IProviderTab
{
    private EPGComponentMessages constantsMsg = GWT.create(EPGComponentMessages.class);

    /**
     * Supplies the hint text, the disclosure header label and the localized tab name.
     */
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

    private IEPGPluginManagerServiceAsync pluginManagerService = GWT.create(IEPGPluginManagerService.class);

    private static final String EPG_SCROLL_CONTAINER = "epg-basicTab-scrollContainer";

    private static final String STYLE_DISCLOSURE_CONTAINER = "epg-propertiesTab-disclosureContainer";

    /**
     * A new container is created on each build that shows properties; the earlier one leaves the
     * view when mainPanel is cleared.
     */
    private RoundedDisclosureContainer pluginPropertiesDisclosurePanel;

    private BusyIndicator busyIndicator = new BusyIndicator();

    // DEFINING SERVICES AND ETC.
    private IEPGManagerProviderServiceAsync providerService;

    private FlexTableContainer table;

    private ProviderListPanel providerList;

    private NeptuneSecurity security;

    private LabelWidget pluigSelectMsgLabel;

    private VerticalContainer mainPanel;

    private LabelWidget propertyNameWidget;

    private TextBoxWidget propertyValueWidget;

    /**
     * The only form instance, reused by every build and placed inside each new disclosure
     * container; setPluginPropertiesForm reads its values.
     */
    private PluginPropertiesForm pluginProperties;

    private DockPanel horzPanel;

    private ScrollPanel scrollPanel;

    protected Scheduler.ScheduledCommand resizeCommand;

    /**
     * Can be replaced through setButtonsPanel; its height is subtracted from the scroll panel
     * height, and clearMessagePanel empties it.
     */
    private HorizontalPanel buttonsPanel;

    private ButtonWidget saveButton;

    private final SuccessPanel successPanel;

    private final ErrorPanel errorPanel;

    /**
     * Format id last passed to buildProviderPropertiesForm; it starts at 0, which that method
     * treats as no format.
     */
    private Long existingFormatid = (long) 0;

    private ProviderTabContainer parentTabContainer;

    private MessageArea messageArea;

    /**
     * Run deferred, so the offset heights it reads come from the layout the browser has already
     * finished.
     */
    protected Scheduler.ScheduledCommand resizePanel;

    /**
     * Kept so onUnload can remove the handler added in onLoad; null while the tab is detached.
     */
    private HandlerRegistration windowRegistration = null;

    private DockPanel dockPanel;

    private ScrollPanel rightScrollPanel;

    /**
     * Creates a widget to configure Provider Properties.
     * 
     * @param providerList the provider list panel
     * @param newProvider provider information
     */
    public PropertiesTab(ProviderListPanel providerList, Map<String, String> newProvider){
    	this.providerService = GWT.create(IEPGManagerProviderService.class);
    	this.table = new FlexTableContainer();
    	this.propertyNameWidget = new LabelWidget();
    	this.providerList = providerList;
        this.successPanel = new SuccessPanel();
        this.errorPanel = new ErrorPanel();
        this.security = NeptuneApplication.getApplication().getSecurity();
        this.mainPanel = new VerticalContainer();
        this.mainPanel.setSpacing(10);
        this.mainPanel.setWidth("55%");
        this.pluigSelectMsgLabel = new LabelWidget(constants.pluginDisplayMsg());
        this.buttonsPanel = new HorizontalPanel();
        this.pluginProperties = new PluginPropertiesForm();
        initForm();
    }

    /*
     * Builds the main panel.
     */
    private void initForm(){
      
	// Main 
        dockPanel  = new DockPanel();
	dockPanel.setSpacing(15);
	
	rightScrollPanel = new ScrollPanel();
	rightScrollPanel.addStyleName(EPG_SCROLL_CONTAINER);
	rightScrollPanel.add(mainPanel);
	// This fixed height and percentage width hold only until resizeRightScrollPanel sets pixel
	// sizes.
	rightScrollPanel.setHeight("500px");
	rightScrollPanel.setWidth("65%");
	dockPanel.add(rightScrollPanel, DockPanel.CENTER);
	// A Composite must wrap its widget once before it is attached, so the panel tree is built
	// first.
	initWidget(dockPanel);
		
	resizePanel = new Scheduler.ScheduledCommand()
	{
	    public void execute()
	    {
		resizeRightScrollPanel();
	    }
	};
	// The tab starts with the hint until a format with properties is built.
	this.showDefaultDisplayMessage();
    }

    public void showDefaultDisplayMessage(){
	// Clearing first removes any disclosure container, so the hint is the only child afterwards.
	this.mainPanel.clear();
	mainPanel.add(this.pluigSelectMsgLabel);
    }

    public List<UIPluginProperty> setPluginPropertiesForm(){
	List<UIPluginProperty> uiPluginList = pluginProperties.setPluginPropertiesForm();
	
	return uiPluginList;
    }

    public void buildProviderPropertiesForm(long formatId){
	this.mainPanel.clear();
	// The properties are loaded before the check below, because the check reads their count.
	this.pluginProperties.setPluginProperties(formatId);
	
	// Both conditions must hold: a formatId of 0 shows the hint even if properties exist, while
	// formatId 7 with 3 properties shows the disclosure container.
	if (pluginProperties.getPropertiesSize() > 0  && formatId != 0){
	    this.pluginPropertiesDisclosurePanel = new RoundedDisclosureContainer(new LabelWidget(constants.properties()), true);
	    this.pluginPropertiesDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
	    this.pluginPropertiesDisclosurePanel.setContent(this.pluginProperties);
	    mainPanel.add(this.pluginPropertiesDisclosurePanel);
	}
	else{
	    showDefaultDisplayMessage();
	}
	// The id is stored in both branches, so getFormatId reflects the last call even when the hint
	// is shown.
	setExistingFormatid(formatId);
    }
    
    public void buildUpdateProviderPropertiesForm(List<UIPluginProperty> pluginPropertyValues){
	this.mainPanel.clear();
	
	// Both branches pass the list to the form; only a non-empty list gets a visible disclosure
	// container.
	if (pluginPropertyValues.size() > 0 ){
	    this.pluginPropertiesDisclosurePanel = new RoundedDisclosureContainer(new LabelWidget(constants.properties()), true);
	    this.pluginPropertiesDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
	    this.pluginPropertiesDisclosurePanel.setContent(this.pluginProperties);
	    mainPanel.add(this.pluginPropertiesDisclosurePanel);
	    pluginProperties.setPluginPropertiesForUpdate(pluginPropertyValues);
	}
	else{
	    pluginProperties.setPluginPropertiesForUpdate(pluginPropertyValues);
	    showDefaultDisplayMessage();
	}
    }
    
    public void clearMessagePanel(){
        // Resets both status panels and removes every widget from the current buttons panel.
        this.errorPanel.reset();
	this.successPanel.reset();
	this.buttonsPanel.clear();
    }
    
    public void setMessageArea(MessageArea messageArea) {
	this.messageArea = messageArea;
    }

    public void setPublisherListWidget(ProviderListPanel providerListWidget){
	this.providerList = providerListWidget;
    }

    public void setParentTabContainer(ProviderTabContainer parentTabContainer){
	this.parentTabContainer = parentTabContainer;
    }

    public ProviderTabContainer getParentTabContainer(){
	return parentTabContainer;
    }

    public Long getFormatId(){
	return this.existingFormatid;
    }

    public void setExistingFormatid(Long formatid){
	existingFormatid = formatid;
	return;
    }

    public void setButtonsPanel(HorizontalPanel buttonsPanel){
	this.buttonsPanel = buttonsPanel;
    }
    
    @Override
    public String getName()
    {
        // A fixed internal identifier, unlike getDisplayName, which is localized.
        return "PluginProperties";
    }

    @Override
    public String getDisplayName()
    {
        return constants.pluginPropertiesDisplayMsgTab();
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Deselecting does nothing. Selecting resets the message area and queues a resize, which
        // reads messageArea again when it runs.
        if (!selected)
        {
            return;
        }       
        messageArea.reset();
        updateScrollPanelSize();
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
        // A new handler is registered on every attach; onUnload removes it so handlers do not pile
        // up across re-attachments.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            
            public void onResize(ResizeEvent event)
            {
                updateScrollPanelSize();
            }
        });
    }

    protected void resizeRightScrollPanel()
    {
        final int NEP_CONTENT_OFFSET_X = 135;
        final int NEP_CONTENT_OFFSET_Y = 65;
        final int TABBED_AREA_OFFSET_X = 200;
        final int TABBED_AREA_OFFSET_Y = 215;

        // The width is the client width minus 335 px of fixed chrome; for example, 1280 gives 945.
        int width = Window.getClientWidth() - (NEP_CONTENT_OFFSET_X + TABBED_AREA_OFFSET_X);
        // For example, a client height of 900 and a message area of 40 give 900 - 280 - 40 = 580.
        int height = Window.getClientHeight() - (NEP_CONTENT_OFFSET_Y + TABBED_AREA_OFFSET_Y) - messageArea.getOffsetHeight();
        // The scroll panel also leaves room for the buttons: with buttons 30 px high it gets 550
        // while the dock panel keeps 580.
        this.rightScrollPanel.setPixelSize(width, height - buttonsPanel.getOffsetHeight());
        this.dockPanel.setPixelSize(width, height);
        messageArea.setWidth(width + "px");

    }
  
    protected void updateScrollPanelSize()
    {
        // Each call queues its own deferred run, so several resize events in one cycle cause
        // several recomputations.
        Scheduler.get().scheduleDeferred(resizePanel);
    }

    @Override
    protected void onUnload()
    {
        // GWT calls onUnload only after onLoad, so the registration is set here; it is cleared to
        // match the detached state.
        windowRegistration.removeHandler();
        windowRegistration = null;

        // Hides the indicator so it does not stay shown once the tab leaves the page.
        if (this.busyIndicator != null)
        {
            this.busyIndicator.hide();
        }
        super.onUnload();
    }
}
