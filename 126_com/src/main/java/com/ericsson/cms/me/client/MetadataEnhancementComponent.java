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
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the metadata enhancement screens with the host application; the only tab is an
 * "Enhancement" group whose submenus depend on the user's permissions.
 */
public class MetadataEnhancementComponent extends ComponentBase {

	/**
	 * Display constants of this component
	 */
	private final MEConstants constants = GWT.create(MEConstants.class);

	private Map<String, String> info;

	@Override
	public String getName() {
		// Fixed identifier for this component, separate from any localized label.
		return "MetadataEnhancementComponent";
	}

	/**
	 * Returns the list of MenuItems accessible by this client.
	 * 
	 * @return List<MenuItemBase> - the top level menu entry of this component
	 */
	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {

		// Required subMenuItems for ME
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

		// Top Level Menu Entry
		tabs.add(buildEnhancementMenu());

		return tabs;
	}

	/**
	 * Builds the "Enhancement" menu with the submenus the user is authorized for.
	 */
	private MenuItemBase buildEnhancementMenu() {
		
		// The menuItems we are going to include and their security configuration
		List<MenuItemBase> menuItems = new ArrayList<MenuItemBase>();

	    // First group menu at the top "Enhancement"
	    List<MenuItemBase> submenuItems = new ArrayList<MenuItemBase>();
	    // The group is added even when no submenu is authorized, so the tab can appear with an
	    // empty submenu list.
	    GroupMenuItem group = new GroupMenuItem("Enhancement", constants.componentDisplayName(),
	    		submenuItems);
	    menuItems.add(group);

    	// Submenu - "SubscriptionProfile" panel
    	if(ClientAuthorizationManager.isAuthorized(Permissions.ME_VIEW)) {
	    	// Track it to wire the anchor change logic
    		final SubscriptionProfileListPanel subscriptionProfileListPanel = new SubscriptionProfileListPanel();
    		// The factory always returns the same panel instance and release does nothing, so the
    		// panel and its state last as long as this menu item.
    		WidgetMenuItem subscriptionProfileMenuItem = new WidgetMenuItem(
    				"SubscriptionProfile",
    				constants.subscriptionProfileSubMenuDisplayName(),
    				new WidgetFactory() {
    					
    					@Override
    					public void release(Widget widget) {
    					}
    					
    					@Override
    					public Widget getInstance() {
    						return subscriptionProfileListPanel;
    					}
    				}, subscriptionProfileListPanel.getAnchorChangeListener());

			// Links the panel and the menu item in both directions: the item passes anchor changes
			// to the panel, and the panel reports its own anchor changes back through the item.
			subscriptionProfileListPanel
					.setReverseAnchorChangeListener(subscriptionProfileMenuItem
							.getReverseAnchorChangeListener());

    		submenuItems.add(subscriptionProfileMenuItem);
    	}

		MenuItemProxy menuItemProxyObj = new MenuItemProxy(
				constants.contentGroupName(), menuItems);
		return menuItemProxyObj;
	}
	
	/**
	 * Returns null rather than an empty list, so callers must check for null before iterating.
	 */
	public <E extends Service> List<E> listServices(Class<E> clazz,
			NeptuneSecurity security) {
		// No services from this module
		return null;
	}

	/**
	 * Returns an empty list, never null, unlike listServices.
	 */
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		// No portlets from this module
		List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
		return portletFactories;
	}

	@Override
	public String getDisplayName() {
		// No display name is given here; the menu labels come from MEConstants instead.
		return null;
	}

}
