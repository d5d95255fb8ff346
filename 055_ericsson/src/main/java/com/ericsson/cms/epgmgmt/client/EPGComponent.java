/*
 * Registers the EPG manager with the widget toolkit as a component that supplies no portlets but
 * builds the application's tabs. listTabs assembles four menu entries in a fixed order: the EPG
 * manager group, a rules submenu, a sites submenu and a partners submenu. Each entry comes from a
 * private helper that adds its widget menu items only when the user holds the EPG view permission.
 * Every menu item pairs a lazy view factory with that same factory's anchor-change listener, so
 * navigation reaches the view it belongs to. Display strings come from a constants bundle created
 * through GWT.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EPGComponent extends ComponentBase {

    public static final String COMPONENT_NAME = "EPGManager";

    private final EPGComponentConstants constants;

    /**
     * Passed unchanged to ProviderViewWidgetFactory, and from there to the provider view, each
     * time the partners submenu is built.
     */
    private Map<String, String> info;

    /**
     * Constructs a new EPG component object.
     */
    public EPGComponent() {

        // GWT.create binds the constants interface to its localized implementation, and every menu
        // display name below is read from it.
        this.constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {

        // The component contributes no portlets, so callers get an empty, mutable list rather than
        // null.
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
        return portletFactories;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {

        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

        // The helper returns a group item in every case, empty when the user lacks view
        // permission, so this entry is always added.
        MenuItemBase menuItem = buildEPGManagerMenuItem();

        if (menuItem != null) {
            tabs.add(menuItem);
        }

        // Keep Rules submenu between ProgramGuide and PartnersSites submenu
        tabs.add(buildRulesSubMenu());

        // Sites and then partners follow rules, giving the final order EPG manager group, rules,
        // sites, partners; each submenu is added even when its item list is empty.
        tabs.add(addSitesSubMenuItem());
        tabs.add(addPartnerSubMenuItem());

        return tabs;
    }

    /**
     * Builds the top EPGManager group holding the program guide and activity log views, in that
     * order.
     */
    private MenuItemBase buildEPGManagerMenuItem() {

        List<MenuItemBase> EPGManagerGroup = new ArrayList<MenuItemBase>();

        String displayName = constants.menuItemEPGManager();

        GroupMenuItem menuItem = new GroupMenuItem("EPGManager", displayName, EPGManagerGroup);

        // Without EPG_VIEW the group is returned with no children.
        if (ClientAuthorizationManager.isAuthorized(          // has view permission
                        Permissions.EPG_VIEW)) { 

            LazyProgramGuideView programGuideLazyViewFactory = new LazyProgramGuideView();

            // The item receives both the factory and its listener, so anchor changes under
            // ProgramGuide reach the factory that builds this view.
            WidgetMenuItem programViewMenuItem = new WidgetMenuItem("ProgramGuide",
                            constants.programGuide(), programGuideLazyViewFactory,
                            programGuideLazyViewFactory.getAnchorChangeListener());

            EPGManagerGroup.add(programViewMenuItem);
            
            LazyActivityLogView activityLogViewFactory = new LazyActivityLogView();

            WidgetMenuItem activityViewMenuItem = new WidgetMenuItem("ActivityLog",
                            constants.activityLog(), activityLogViewFactory,
                            activityLogViewFactory.getAnchorChangeListener());

            EPGManagerGroup.add(activityViewMenuItem);

        }

        return menuItem;

    }

    /**
     * Normalization rules come before validation rules; both factories accept the same anchors but
     * build different detail views.
     */
    private MenuItemBase buildRulesSubMenu() {

        List<MenuItemBase> menuItems = new ArrayList<MenuItemBase>();

        if (ClientAuthorizationManager.isAuthorized(Permissions.EPG_VIEW)) {

            LazyEPGNormalizationRulesView normalizationRulesLazyViewFactory = new LazyEPGNormalizationRulesView();

            WidgetMenuItem normalizationRulesViewMenuItem = new WidgetMenuItem(
                            "EPGNormalizationRules", constants.normalizationRules(),
                            normalizationRulesLazyViewFactory,
                            normalizationRulesLazyViewFactory.getAnchorChangeListener());

            menuItems.add(normalizationRulesViewMenuItem);
            
            
            LazyEPGValidationRulesView validationRulesLazyViewFactory = new LazyEPGValidationRulesView();

            WidgetMenuItem validationRulesViewMenuItem = new WidgetMenuItem(
                            "EPGValidationRules", constants.validationRules(),
                            validationRulesLazyViewFactory,
                            validationRulesLazyViewFactory.getAnchorChangeListener());

            menuItems.add(validationRulesViewMenuItem);
        }

        // Without permission the proxy wraps an empty list under the rules group name.
        return new MenuItemProxy(constants.rulesMenuGroupName(), menuItems);
    }

    private MenuItemBase addSitesSubMenuItem() {

        List<MenuItemBase> menuItem = new ArrayList<MenuItemBase>();

        if (ClientAuthorizationManager.isAuthorized(
                        Permissions.EPG_VIEW)) { // has view permission

            // The publisher view is wrapped in a generic LazyViewWidgetFactory around a
            // LazyPublisherPanel made with its no-argument constructor, so that panel gets no info
            // map.
            LazyViewWidgetFactory publisherLazyViewFactory = new LazyViewWidgetFactory(
                            new LazyPublisherPanel());

            WidgetMenuItem publisherMenuItem = new WidgetMenuItem("Publisher",
                            constants.publisher(), publisherLazyViewFactory,
                            publisherLazyViewFactory.getAnchorChangeListener());

            menuItem.add(publisherMenuItem);
        }

        return new MenuItemProxy(constants.sitesSubMenu(), menuItem);
    }

    private MenuItemBase addPartnerSubMenuItem() {

        List<MenuItemBase> menuItem = new ArrayList<MenuItemBase>();

        if (ClientAuthorizationManager.isAuthorized(
                        Permissions.EPG_VIEW)) { // has view permission

            // The info field travels from here through LazyProviderView into ProviderViewPanel.
            ProviderViewWidgetFactory providerFactory = new ProviderViewWidgetFactory(info);

            WidgetMenuItem viewMenuItem = new WidgetMenuItem("Provider",
                            constants.viewProvider(), providerFactory,
                            providerFactory.getAnchorChangeListener());

            menuItem.add(viewMenuItem);
        }

        return new MenuItemProxy(constants.partnersSubMenu(), menuItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <E extends Service> List<E> listServices(
                    final Class<E> clazz, final NeptuneSecurity security) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "EPGComponent";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }
}
