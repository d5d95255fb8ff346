/*
 * Contributes a metadata enhancement area to the widget toolkit's application shell; it offers no
 * portlets and only a single tab. listTabs calls buildEnhancementMenu, which adds a subscription
 * profile list panel as a menu item only when the current user holds the
 * "MetadataEnhancement_View" permission, then groups the items under a proxy labelled with the
 * localized content group name. The panel and its menu item are wired to each other's anchor
 * change listeners, so navigation state is passed both ways.
 */
package com.ericsson.cms.me.client;

import com.ericsson.cms.me.client.i18n.MEConstants;
import com.ericsson.cms.me.client.view.subscriptionprofile.SubscriptionProfileListPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MetadataEnhancementComponent extends ComponentBase {
     
	/**
	 * GWT.create binds the Messages interface to its generated, locale-specific implementation; it
	 * supplies both menu labels below.
	 */
	private final MEConstants constants = (MEConstants)GWT.create(MEConstants.class);
	
    private Map<String, String> info;

	
    @Override
    public List<PortletFactory>listPortlets(NeptuneSecurity security)
    {
        // An empty list, not null, so callers can iterate it and find no portlets.
        List<PortletFactory>portletFactories = new ArrayList<PortletFactory>();
        return portletFactories;
    }
    
    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security)
    {
        return null;
    }
    
    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {

        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

        // The tab list holds exactly one entry even without permission; then the proxy simply has
        // no items.
        MenuItemBase mainMenu = buildEnhancementMenu();
        tabs.add(mainMenu);
 
        return tabs;
    }

    private MenuItemBase buildEnhancementMenu() {
        List<MenuItemBase> menuItems = new ArrayList<MenuItemBase>();
        List<MenuItemBase> subMenuItems = new ArrayList<MenuItemBase>();
        
    
        if (ClientAuthorizationManager.isAuthorized("MetadataEnhancement_View")) {
        	// One panel per menu build: the factory hands back this same instance on every
        	// getInstance and release keeps it, so the panel's state survives redisplays.
        	final SubscriptionProfileListPanel subscriptionProfileListPanel = new SubscriptionProfileListPanel();
        	WidgetMenuItem subscriptionProfileMenuItem = new WidgetMenuItem("Enhancement", constants.componentDisplayName(), 
        																				   new WidgetFactory() {
                                    public Widget getInstance() {
                                            return subscriptionProfileListPanel;
                                    }
                                    public void release(Widget w) {}
                    			}, subscriptionProfileListPanel.getAnchorChangeListener());
        	// Must follow the item's construction, because the reverse listener comes from the
        	// item, which itself needed the panel's listener.
        	subscriptionProfileListPanel.setReverseAnchorChangeListener(subscriptionProfileMenuItem.getReverseAnchorChangeListener());
        	menuItems.add(subscriptionProfileMenuItem);
			
        }     
                
        return new MenuItemProxy(constants.contentGroupName(), menuItems);

    }
    
    @Override
    public String getName()
    {
        // Fixed identifier, independent of locale, unlike the display texts.
        return "MetadataEnhancementComponent";
    }

	@Override
	public String getDisplayName() {
		return null;
	}
}
