/*
 * Plugs the sites feature into the host application's component framework. The framework calls
 * init first, and the info map it passes in is kept and handed to every portlet and widget factory
 * built later. What each user sees is chosen by role checks. Users with "Sites_View" get one
 * distribution portlet plus View and MSO menu entries under a Sites tab. The component also offers
 * three scheduler clients when asked for the scheduler client service.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.portlet.DistributionPortlet;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SitesComponent extends ComponentBase {

    // Component name
    private static final String NAME_SITES = "Sites";

    private static final String NAME_VIEW = "View";

    private static final String NAME_MSO = "MSO";

    private static final String NAME_SITES_CAP = "SITES";

    /**
     * Set in init and shared with the portlet and the widget factories, so init must run before
     * listPortlets or listTabs.
     */
    private Map<String, String> info;

    /**
     * Wraps a portlet that already exists. Every call to getInstance returns the same object, and
     * release does nothing, so the portlet is never rebuilt or torn down here.
     */
    private static final class SitePortletFactory implements PortletFactory {

        private final Portlet portlet;

        private final SitesComponent sitesComponent;

        public SitePortletFactory(Portlet portlet, SitesComponent sitesComponent) {
            this.portlet = portlet;
            this.sitesComponent = sitesComponent;

        }

        @Override
        public Portlet getInstance() {
            return portlet;
        }

        @Override
        public void release(Portlet widget) {

        }

        public Component getComponent() {
            return sitesComponent;
        }

    }

    // Initialize the constants
    private I18nSitesConstants constants = new I18nSitesConstants();

    /**
     * Initialize the component. The method is invoked once and allows the
     * component to initialize any fields that it may need.
     * 
     * @param info
     *            - the component information
     */
    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
        super.init(eventListenerRegistry, eventSink, serviceLoader, info);

        this.info = info;

    }

    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {

        // A user without the role gets null here, not an empty list.
        if (!security.isUserInRole("Sites_View"))
            return null;

        List<PortletFactory> portlets = new ArrayList<PortletFactory>();

        if (security.isUserInRole("Sites_View")) {

            // A new portlet is built on every call to listPortlets, and the info map from init is
            // passed to it.
            Portlet distPortlet = new DistributionPortlet(security, info);

            portlets.add(new SitePortletFactory(distPortlet, this));
        }
        return portlets;
    }

    /**
     * Return a list of implementations of the service specified by the service
     * interface.
     * 
     * @param <E>
     * @param clazz
     * @return a list of service
     */
    @Override
    @SuppressWarnings("unchecked")
    public <E extends Service> List<E> listServices(final Class<E> clazz, final NeptuneSecurity security) {

        // The component needs to expose IUISchedulerClient as service to the
        // scheduling plugin. It returns the sites scheduler clients, which
        // implement IUISchedulerClient
        List<E> services = new ArrayList<E>();
        // The match is an exact class equality, so any other requested service type gets an empty
        // list. The unchecked casts hold because E is IUISchedulerClient in this branch.
        if (clazz.equals(IUISchedulerClient.class)) {
            services.add((E) new SitesUISchedulerClient(security));
            services.add((E) new SiteTimerUISchedulerClient(security));
            services.add((E) new DistScheduleUISchedulerClient(security));
        }

        return services;
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {

        // The root Sites tab is always returned. Without "Sites_View", no child entries are added
        // to childMenuItems.
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

        List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();

        String displayName = getSitesLabel();

        // NAME_SITES is the internal id of the menu item, and displayName is the text the user
        // sees.
        GroupMenuItem rootMenuItem = new GroupMenuItem(NAME_SITES, displayName, childMenuItems);

        tabs.add(rootMenuItem);

        if (security.isUserInRole("Sites_View")) {

            SitesViewWidgetFactory factory = new SitesViewWidgetFactory(this.info);

            String sitesViewLabel = getSitesViewLabel();

            // Each menu entry is registered with its factory's anchor change listener, so
            // navigation by anchor reaches that factory.
            WidgetMenuItem viewMenuItem = new WidgetMenuItem(NAME_VIEW, sitesViewLabel, factory, factory.getAnchorChangeListener());

            childMenuItems.add(viewMenuItem);

            MSOAdminWidgetFactory msoFactory = new MSOAdminWidgetFactory(this.info);

            String sitesMSOLabel = getSitesMSOLabel();

            WidgetMenuItem msoMenuItem = new WidgetMenuItem(NAME_MSO, sitesMSOLabel, msoFactory, msoFactory.getAnchorChangeListener());

            childMenuItems.add(msoMenuItem);

        }

        return tabs;

    }

    /*
     * Methods that use the "MessageBundleUtil" for obtaining the menu item
     * labels. To use MessageBundleUtil.getMenuItemLabel you need to send the
     * message id as parameter and the I18n text as default value
     */
    private String getSitesLabel() {

        String defaultName = constants.menuItemSites();

        // The message id is looked up in the message bundle, and the compiled-in constant is used
        // as the default text.
        return MessageBundleUtil.getMenuItemLabel("menuItemSites", defaultName);

    };

    private String getSitesViewLabel() {

        String defaultName = constants.menuItemSitesView();

        return MessageBundleUtil.getMenuItemLabel("menuItemSitesView", defaultName);

    };

    private String getSitesMSOLabel() {

        String defaultName = constants.menuItemSitesMSO();

        return MessageBundleUtil.getMenuItemLabel("menuItemSitesMSO", defaultName);

    };

    @Override
    public String getName() {

        // The name the framework uses to identify the component differs from the menu item id
        // "Sites". The text shown to users comes from getDisplayName.
        return NAME_SITES_CAP;
    }

    @Override
    public String getDisplayName() {

        return constants.componentDisplayName();
    }

}
