/*
 * Lays out the provider tree in a fixed 200px left column and the tab container beside it, in a
 * full-width row 500px high. It wires the two together and passes history anchor changes to the
 * tab container.
 */
package com.ericsson.cms.epgmgmt.client;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.Map;

public class ProviderViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener{

   private ProviderTree treeWidget;
   private ProviderTabContainer providerTabContainer;
   
   public ProviderViewPanel(NeptuneSecurity security, Map<String, String> info) {
      HorizontalContainer mainPanel = new HorizontalContainer();
      mainPanel.setWidth("100%");
      mainPanel.setHeight("500px");
      
      treeWidget = new ProviderTree(security);
      mainPanel.add(treeWidget);
      mainPanel.setCellHorizontalAlignment(treeWidget, HorizontalContainer.ALIGN_LEFT);
      mainPanel.setCellWidth(treeWidget, "200px");
      
      // The tree is passed in so the tab container and its tabs can reload it.
      providerTabContainer = new ProviderTabContainer(treeWidget, info);
      mainPanel.add(providerTabContainer);
      mainPanel.setCellHorizontalAlignment(providerTabContainer, HorizontalContainer.ALIGN_LEFT);
      
      // Has to follow both constructions, because the tree's selection and menu handlers call into
      // this view.
      treeWidget.setProviderDetailView(providerTabContainer);
      
      initWidget(mainPanel);
   }
   
   public void anchorChanged(String anchor) {
      // All anchor handling, including a blank anchor, is done by the tab container.
      providerTabContainer.anchorChanged(anchor);
   }


}
