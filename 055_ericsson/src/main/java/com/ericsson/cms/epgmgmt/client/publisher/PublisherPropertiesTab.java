/*
 * Shows the plugin properties of a publisher in a scrollable dock panel and lets the user edit
 * them. buildPublisherPropertiesForm loads properties by format id, and
 * buildUpdatePublisherPropertiesForm fills them from existing values. Both clear mainPanel, then
 * show either a disclosure container around the shared PluginPropertiesForm or a default prompt
 * label. setPluginPropertiesForm reads the edited values back out of that form. While the tab is
 * attached, window resizes schedule a deferred resize of the scroll and dock panels.
 * setMessageArea must be called before setSelected(true) or any resize runs, because both use the
 * message area.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.ErrorPanel;
import com.ericsson.cms.epgmgmt.client.PluginPropertiesForm;
import com.ericsson.cms.epgmgmt.client.SuccessPanel;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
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
 * The plugin properties tab of a publisher.
 */
public class PublisherPropertiesTab extends Composite implements IPublisherTab
{
    private EPGComponentMessages constantsMsg = GWT.create(EPGComponentMessages.class);  
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class); 
    private IEPGPluginManagerServiceAsync pluginManagerService = GWT.create(IEPGPluginManagerService.class);
    private static final String EPG_SCROLL_CONTAINER = "epg-basicTab-scrollContainer";
    private static final String STYLE_DISCLOSURE_CONTAINER = "epg-basicTab-disclosureContainer";
	private RoundedDisclosureContainer pluginPropertiesDisclosurePanel;
    private BusyIndicator busyIndicator = new BusyIndicator();
    private FlexTableContainer table = new FlexTableContainer();
    private PublisherListPanel publisherList;
    private NeptuneSecurity security;
	private LabelWidget pluigSelectMsgLabel;
	private VerticalContainer mainPanel;
    private LabelWidget propertyNameWidget = new LabelWidget();
    private TextBoxWidget propertyValueWidget;
    private PluginPropertiesForm pluginProperties;
    private DockPanel horzPanel;
    private ScrollPanel scrollPanel;
    protected Scheduler.ScheduledCommand resizeCommand;
    private ButtonWidget saveButton;
    private final SuccessPanel successPanel;
    private final ErrorPanel errorPanel;
    public Long getExistingFormatid() {
		return existingFormatid;
	}
    public void setExistingFormatid(Long existingFormatid) {
		this.existingFormatid = existingFormatid;
	}
    
       
    /**
     * Starts at zero, the same value buildPublisherPropertiesForm treats as no format. It holds
     * the last format id passed there, zero included.
     */
    private Long existingFormatid =0l ; 
    private PublisherTabContainer parentTabContainer;
	private MessageArea messageArea;
	private DockPanel dockPanel;
	private ScrollPanel rightScrollPanel;
	private HorizontalPanel buttonsPanel;
	protected Scheduler.ScheduledCommand resizePanel;

	private HandlerRegistration windowRegistration = null;
		
    public PublisherPropertiesTab(PublisherListPanel publisherList, Map<String, String> info)
    {
    	this.publisherList = publisherList;
      
    	this.successPanel = new SuccessPanel();
    	this.errorPanel = new ErrorPanel();
    	
        this.security = NeptuneApplication.getApplication().getSecurity();

        mainPanel = new VerticalContainer();        
        
        mainPanel.setSpacing(10);
        mainPanel.setWidth("65%");
        pluigSelectMsgLabel = new LabelWidget(constants.publisherDisplayMsg());
        buttonsPanel = new HorizontalPanel();
    	pluginProperties = new PluginPropertiesForm();
	
    	initForm();
    }

private void initForm()
{	
	dockPanel = new DockPanel();
	dockPanel.setSpacing(15);
	
    
	rightScrollPanel = new ScrollPanel();
	rightScrollPanel.addStyleName(EPG_SCROLL_CONTAINER);
	rightScrollPanel.add(mainPanel);
	rightScrollPanel.setHeight("500px");
	rightScrollPanel.setWidth("85%");
	
	dockPanel.add(rightScrollPanel, DockPanel.CENTER);
  
	initWidget(dockPanel);
  
	// Built once, so each resize schedules this same command object.
	resizePanel = new Scheduler.ScheduledCommand() {
		public void execute() {
			resizeRightScrollPanel();
		}
	};
    //show default display message
    showDefaultDisplayMessage();
   
        		
}


/**
 * The form loads properties for formatId before anything is decided. The disclosure container is
 * shown only when there is at least one property and formatId is not zero; otherwise the prompt
 * label is shown. For example, formatId 0 with three properties still shows the prompt. The id is
 * stored in either case.
 */
public void buildPublisherPropertiesForm(long formatId)
{ 
	mainPanel.clear();
 	
	pluginProperties.setPluginProperties(formatId);
  if (pluginProperties.getPropertiesSize() > 0l )
  {
	if (formatId !=0l ) {
		// Setup plugin properties disclosure panel
		pluginPropertiesDisclosurePanel = new RoundedDisclosureContainer(
				new LabelWidget(constants.properties() ), true);
		pluginPropertiesDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
		pluginPropertiesDisclosurePanel.setContent(pluginProperties);
		mainPanel.add(pluginPropertiesDisclosurePanel);
	} else
		showDefaultDisplayMessage();
  }
  else showDefaultDisplayMessage();
	setExistingFormatid(formatId);	
}


/**
 * Follows the same flow as buildPublisherPropertiesForm, but the values come from the given list,
 * there is no zero-id check, and existingFormatid is left unchanged.
 */
public void buildUpdatePublisherPropertiesForm( List<UIPluginProperty> pluginPropertyValues)
{ 
	  
	mainPanel.clear();
 	  
	pluginProperties.setPluginPropertiesForUpdate(pluginPropertyValues);
	
	// Each call creates a new disclosure container around the same pluginProperties instance. The
	// earlier mainPanel.clear removes the previous container from view.
	if (pluginProperties.getPropertiesSize() > 0)
	{
		pluginPropertiesDisclosurePanel = new RoundedDisclosureContainer(
				new LabelWidget(constants.properties() ), true);
		
		pluginPropertiesDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
		pluginPropertiesDisclosurePanel.setContent(pluginProperties);
	
		mainPanel.add(pluginPropertiesDisclosurePanel);
	}
	else showDefaultDisplayMessage();
	
}

/**
 * Clears mainPanel first, so the label is its only child.
 */
public void showDefaultDisplayMessage() {
	mainPanel.clear();
	mainPanel.add(pluigSelectMsgLabel);
}

/**
 * Despite the name, this returns the values currently held by the form rather than setting them.
 */
public List<UIPluginProperty> setPluginPropertiesForm()
{
	 List<UIPluginProperty> uiPluginList = pluginProperties.setPluginPropertiesForm();
	 return uiPluginList;
}

public void clearMessagePanel()
{
	
	errorPanel.reset();		
	successPanel.reset();
}
@Override
protected void onLoad() 
{
	super.onLoad();
	
	// A handler is registered on every attach and removed in onUnload, so no more than one is
	// active while the tab is attached.
	windowRegistration = Window.addResizeHandler(new ResizeHandler() {
		@Override
		public void onResize(ResizeEvent event) 
		{
			updateScrollPanelSize();
		}
	});
}

protected void updateScrollPanelSize() 
{		
	// The resize is deferred so sizes are measured after the browser has laid out pending changes,
	// such as a new message area height.
	Scheduler.get().scheduleDeferred(resizePanel);
}

protected void onUnload() 
{	
	// Assumes onLoad ran first; without a registration, windowRegistration would be null here.
	windowRegistration.removeHandler();
	windowRegistration = null;
	
	if (busyIndicator != null)
		busyIndicator.hide();
	
	super.onUnload();
}


public void setButtonsPanel(HorizontalPanel buttonsPanel) 
{
	this.buttonsPanel = buttonsPanel;
}
protected void resizeRightScrollPanel() {
	// Fixed margins of 335 px in width and 280 px in height are subtracted, and then the message
	// area height. The scroll panel also gives up the buttons panel height. Example: a 1280x900
	// window with a 40 px message area and 30 px of buttons gives a 945x580 dock panel and a
	// 945x550 scroll panel.
	int width = Window.getClientWidth() - 335;
	int height = Window.getClientHeight() -280 - messageArea.getOffsetHeight();
	rightScrollPanel.setPixelSize(width, height - buttonsPanel.getOffsetHeight() );
	dockPanel.setPixelSize(width, height);

	messageArea.setWidth(width + "px");
}
public void setMessageArea(MessageArea messageArea) 
{
	this.messageArea = messageArea;
}

public void setPublisherListWidget(PublisherListPanel publisherListWidget) 
{
    publisherList = publisherListWidget;
}
public void setParentTabContainer(PublisherTabContainer parentTabContainer) 
{
	this.parentTabContainer = parentTabContainer;
}
public String getName() 
{
	return "PluginProperties";
}

public String getDisplayName() 
{
	return constants.pluginPropertiesDisplayMsgTab();
}


/**
 * Deselection does nothing. On selection, old messages are cleared and the panels are resized to
 * the current window.
 */
public void setSelected(boolean selected)
{
	if (!selected)
		return;

	this.messageArea.reset();
	updateScrollPanelSize();
}

}
