/*
 * Plugs the EPG Manager into the host application as a component that offers one tab and no
 * portlets. listTabs asks buildEPGManagerMenuItem for a group menu item named by COMPONENT_NAME.
 * The group's entries are added only when the user holds the "EPGManager_View" permission;
 * otherwise the group is returned with no entries. Each entry pairs a translated label from
 * EPGComponentConstants with a widget factory and the anchor-change listener of that factory or
 * panel, in the order provider, publisher, program guide, configuration, rules and activity log.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of com.sysavio.neptune.widgettoolkit.client.application.IComponent.
 */
public class EPGComponent extends ComponentBase {
	/**
	 * public constant for component name
	 */
	public static final String COMPONENT_NAME = "EPGManager";
	/** An instance of EPGComponentConstants */
	private final EPGComponentConstants constants =
			(EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	private Map<String, String> info;

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.IComponent
	 * 		#listPortlets(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
	 */
	@Override
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		// A fresh empty list on every call, so the component contributes no portlets.
		List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
		return portletFactories;
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.IComponent
	 * 		#listTabs(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
	 */
	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
		MenuItemBase menuItem = buildEPGManagerMenuItem();
		// buildEPGManagerMenuItem always returns the group it creates, so the list ends up with
		// exactly one tab, whether or not that tab has entries.
		if (menuItem != null) {
			tabs.add(menuItem);
		}
		return tabs;
	}

	/**
	 * Builds EPG Manager menu item.
	 * @return constructed EPG Manager menu item.
	 */
	private MenuItemBase buildEPGManagerMenuItem() {
		List<MenuItemBase> EPGManagerGroup = new ArrayList<MenuItemBase>();

		String displayName = constants.menuItemEPGManager();
		// The entry list is handed to the group before any entry is added to it.
		GroupMenuItem menuItem = new GroupMenuItem(COMPONENT_NAME, displayName, EPGManagerGroup);

		// View
		if (ClientAuthorizationManager.isAuthorized(new String[] {"EPGManager_View"})) {
			// Providers view
			ProviderViewWidgetFactory providerFactory = new ProviderViewWidgetFactory(info);
			// The provider entry uses the three-argument WidgetMenuItem constructor, with
			// providerFactory as the source of both the widget and the listener.
			WidgetMenuItem viewMenuItem = new WidgetMenuItem(
					constants.viewProvider(), providerFactory, providerFactory.getAnchorChangeListener());
			EPGManagerGroup.add(viewMenuItem);

			// Publisher
			final PublisherViewPanel publisherViewPanel = new PublisherViewPanel();
			WidgetMenuItem publisherViewMenuItem = new WidgetMenuItem(
					constants.publisher(),
					constants.publisher(),
					new WidgetFactory() {

						public Widget getInstance() {
							return publisherViewPanel;
						}

						public void release(Widget widget) {
						}
					},
					publisherViewPanel.getAnchorChangeListener());
			EPGManagerGroup.add(publisherViewMenuItem);

			// Program Guide
			final LazyViewWidgetFactory programGuideLazyViewFactory =
					new LazyViewWidgetFactory(new LazyProgramGuideView());
			WidgetMenuItem programViewMenuItem = new WidgetMenuItem(
					constants.programGuide(),
					constants.programGuide(),
					programGuideLazyViewFactory,
					programGuideLazyViewFactory.getAnchorChangeListener());
			EPGManagerGroup.add(programViewMenuItem);

			// Configuration
			final ConfigurationViewPanel configurationViewPanel = new ConfigurationViewPanel();
			WidgetMenuItem configViewMenuItem = new WidgetMenuItem(
					constants.configuration(),
					constants.configuration(),
					new WidgetFactory() {

						public Widget getInstance() {
							return configurationViewPanel;
						}

						public void release(Widget widget) {
						}
					},
					configurationViewPanel.getAnchorChangeListener());
			EPGManagerGroup.add(configViewMenuItem);

			// The first argument here is the literal "EPGRules" rather than the translated
			// constant the other entries pass twice, so that value stays the same whatever the
			// locale.
			LazyEPGRulesView rulesLazyViewFactory = new LazyEPGRulesView();
			WidgetMenuItem rulesViewMenuItem = new WidgetMenuItem(
					"EPGRules",
					constants.rules(),
					rulesLazyViewFactory,
					rulesLazyViewFactory.getAnchorChangeListener());
			EPGManagerGroup.add(rulesViewMenuItem);

			// Activity Log
			final ActivityLogViewPanel activityLogViewPanel = new ActivityLogViewPanel();
			WidgetMenuItem activityLogViewMenuItem = new WidgetMenuItem(
					constants.activityLog(),
					constants.activityLog(),
					new WidgetFactory() {

						public Widget getInstance() {
							return activityLogViewPanel;
						}

						public void release(Widget widget) {
						}
					},
					activityLogViewPanel.getAnchorChangeListener());
			EPGManagerGroup.add(activityLogViewMenuItem);
		}

		return menuItem;
	}


	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.IComponent
	 * 		#listServices(java.lang.Class, com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
	 */
	@Override
	public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
		return null;
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.IComponent
	 * 		#getName()
	 */
	@Override
	public String getName() {
		// Differs from COMPONENT_NAME ("EPGManager"), which names the group menu item.
		return "EPGComponent";
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.application.IComponent
	 * 		#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return constants.componentDisplayName();
	}
}
