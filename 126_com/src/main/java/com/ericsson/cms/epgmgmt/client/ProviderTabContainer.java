/*
 * Builds the provider detail area: an error label stacked above a tab container that holds a basic
 * tab at index 0 and a properties tab at index 1. Navigation goes through browser history.
 * viewProviderDetails pushes an anchor carrying the provider id. When an anchor comes back through
 * anchorChanged, its id is parsed and the provider is fetched asynchronously, then shown in the
 * basic tab. providerID is the shared state that the properties tab reads when it is selected. The
 * provider tree passed in is shared with both tabs and is reloaded when the anchor is blank.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderTabContainer extends Composite{

   private ProviderTree providerTree;
   /**
    * Handed unchanged to both tabs when they are built.
    */
   private Map<String, String> info;
   private NeptuneSecurity security;

   private VerticalContainer mainPanel;
   private LabelWidget errorMessageLabel;
   private TabContainer tabContainer;
   private ProviderBasicTab basicTab;
   private PropertiesTab pluginTab;
   /**
    * Kept in the same order as the tab container, so list index i matches tab index i.
    */
   private List<IProviderTab> tabs = new ArrayList<IProviderTab>();
   private BusyIndicator busyIndicator = new BusyIndicator();
   private IEPGManagerProviderServiceAsync providerService;
   private static final String STYLE_TABCONTAINER = "epg-tabContainer";
   /**
    * Last provider id requested or parsed from an anchor; 0 until then.
    */
   private Long providerID = 0L;
   private Long formatID = 0L;

public ProviderTabContainer(ProviderTree provTree, Map<String,String> info) {
   this.providerService =  GWT.create(IEPGManagerProviderService.class);
   this.providerTree = provTree;
   this.info = info;
   security = NeptuneApplication.getApplication().getSecurity();

   mainPanel = new VerticalContainer();
   mainPanel.setWidth("100%");
   errorMessageLabel = new LabelWidget();
   mainPanel.add(errorMessageLabel);
   tabContainer = new TabContainer();
   mainPanel.add(tabContainer);
   
   // Selecting index 1 loads the properties tab with the current providerID, and the break stops
   // the loop at its first pass, so no setSelected call runs. Any other index marks only the
   // matching tab selected. For example, choosing tab 0 gives tabs[0].setSelected(true) and
   // tabs[1].setSelected(false).
   tabContainer.addSelectionHandler(new SelectionHandler<Integer>() {
      public void onSelection(SelectionEvent<Integer> event) {
        for (int i = 0; i < tabs.size(); i++) {
             if(event.getSelectedItem().intValue() == 1){
             pluginTab = (PropertiesTab)tabContainer.getWidget(event.getSelectedItem());
             pluginTab.setPropertiesTab(getProviderID());
             break;
          }else{
            tabs.get(i).setSelected(i == event.getSelectedItem().intValue());  
            } 
        }
             
      }
   });
   tabContainer.addStyleName(STYLE_TABCONTAINER);
   // The tabs must exist before the panel is initialised, and the selection handler reads them.
   addTabs();
   initWidget(mainPanel);
}

private void callPropertiesTab(){
   pluginTab.setPropertiesTab(getTempFormatID());
}

/**
 * The order of the adds fixes the indexes: basic at 0 and properties at 1. The selection handler
 * and selectTab(0) depend on this.
 */
private void addTabs() {
   basicTab = new ProviderBasicTab(info, providerTree);
   pluginTab= new PropertiesTab(info, providerTree);
   tabs.add(basicTab);
   tabs.add(pluginTab);
   tabContainer.add(basicTab, basicTab.getDisplayName());
   tabContainer.add(pluginTab, pluginTab.getDisplayName());
}

public void viewCreateProvider(){
   // Passing false records the token without firing a history event, so anchorChanged does not run
   // for the create view.
   History.newItem("Provider.View.Providers", false);
   basicTab.showCreateProviderForm();
   tabContainer.selectTab(0);
}

public void viewProviderDetails(Long providerId) { 
   // Stored before the history push, so getProviderID already returns the new id before the anchor
   // round trip finishes.
   providerID = providerId;
   History.newItem(buildAnchor(providerId));
}

/**
 * For id 42 the map {id: "42"} is tokenized and prefixed with "EPGManager.ViewProvider.", which
 * anchorChanged later parses back.
 */
private String buildAnchor(long id) {
   Map<String, String> paramMap = new HashMap<String, String>();
   paramMap.put("id", String.valueOf(id));
   AnchorTokenizer at = new AnchorTokenizer();
   String paramAnchor = at.buildAnchor(paramMap);
   return "EPGManager.ViewProvider" + "." + paramAnchor;
}

/**
 * The busy indicator is shown while the request runs and hidden on both outcomes. A failure shows
 * no message, and a success fills the basic tab and brings it to the front.
 */
private void getProviderDetails(Long providerId){
   //Called when the anchor changes
   busyIndicator.center();
   
   providerService.getProvider(providerId, new NeptuneAsyncCallback<UIProvider>(){
      @Override
      public void onNeptuneFailure(Throwable caught) {
         busyIndicator.hide();
      }

      @Override
      public void onNeptuneSuccess(UIProvider uiProvider) {
         basicTab.showCreateProviderDetails(uiProvider);
         tabContainer.selectTab(0);
        
         busyIndicator.hide();
      }
   });
}

private boolean isBlank(String s) {
   return s == null || s.isEmpty();
}

public void anchorChanged(final String anchor) {
   System.out.println("anchor anchor"+anchor);
  // An empty or null anchor reloads the tree with isParent true, so no item is selected
  // afterwards.
  if (isBlank(anchor)) {     
      providerTree.reload(null, null, true);
  } else { 
    // parse provider ID from anchor
    AnchorTokenizer at = new AnchorTokenizer();
    Map<String, String> paramMap = at.parseAnchor(anchor);
    // A missing or non-numeric id makes Long.parseLong throw NumberFormatException. Only ids of
    // zero or more are fetched.
    Long id = Long.parseLong(paramMap.get("id"));
    if (id != null && id >= 0) {
       providerID = id;
       getProviderDetails(id);
    } 
  }
}

public Long getTempFormatID() {
   System.out.println("formatID"+formatID);
   return formatID;
}
public void setTempFormatID(Long tempFormatID) {
   this.formatID = tempFormatID;
}
/**
 * Read by the tab selection handler to load the properties tab.
 */
public Long getProviderID() {
   System.out.println("providerID"+providerID);
   return providerID;
}
public void setProviderID(Long providerID) {
   this.providerID = providerID;
}

@Override
protected void onLoad() {
  super.onLoad();
}

@Override
protected void onUnload() {
   // Hides an indicator that may still be up from a pending request once the panel is detached.
   if (busyIndicator != null) {
      busyIndicator.hide();
   }
   super.onUnload();
}
}
