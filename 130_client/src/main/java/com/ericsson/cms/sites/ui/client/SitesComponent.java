/*
 * Plugs the sites UI into the host application by handing out portlets, menu tabs and scheduler
 * clients, each gated by the caller's roles. init must run before listPortlets or listTabs,
 * because the stored info map is passed into every widget those methods build and is null until
 * init has run. listTabs always returns one group tab; its children depend on the "Sites_View" and
 * "AssetManagement_View" roles. Menu labels are looked up in the message bundle, with the
 * I18nSitesConstants value passed as the default.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.portlet.DistributionPortlet;
import com.sysavio.cms.portal.content.client.tab.search.TitleSearchWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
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

/**
 * Contains those UI components that are related to Sites management. This component is responsible
 * for presenting {@link Portlet} ( {@link #listPortlets(NeptuneSecurity)}) and {@link Service}(
 * {@link #listServices(Class, NeptuneSecurity)}) classes that are contributed by this component.
 *
 *
 */
public class SitesComponent extends ComponentBase {
   /**
    * NAME_SITES, NAME_VIEW, NAME_CONTENT_SEARCH and NAME_MSO identify the root group and its child
    * menu items, while NAME_SITES_CAP is the separate id that getName reports.
    */
   private final static String NAME_SITES = "Sites";
   private final static String NAME_VIEW = "View";
   private final static String NAME_CONTENT_SEARCH = "ContentSearch";
   private final static String NAME_MSO = "MSO";
   private final static String NAME_SITES_CAP = "SITES";

   /**
    * Defines a {@link PortletFactory} that will factory Portlets based on the input widget
    *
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
         // Nothing to do
      }

      /**
       * Links the wrapped portlet back to the component that built it.
       */
      public Component getComponent() {
         return sitesComponent;
      }
   }

   private I18nSitesConstants constants = new I18nSitesConstants();

   /**
    * Null until init runs, then passed unchanged to DistributionPortlet, SitesViewWidgetFactory
    * and MSOAdminWidgetFactory.
    */
   private Map<String, String> info;

   /**
    * Keeps the component info for the widgets created by this component.
    */
   @Override
   public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink,
         ServiceLoader serviceLoader, Map<String, String> info) {
      super.init(eventListenerRegistry, eventSink, serviceLoader, info);
      this.info = info;
   }

   /**
    * Returns null, not an empty list, for users without Sites_View. Otherwise it returns a
    * one-element list that holds a new DistributionPortlet, built on each call and wrapped in a
    * SitePortletFactory.
    */
   public List<PortletFactory> listPortlets(NeptuneSecurity security) {
      if (!security.isUserInRole("Sites_View")) {
         return null;
      }

      List<PortletFactory> portlets = new ArrayList<PortletFactory>();

      if (security.isUserInRole("Sites_View")) {
         Portlet distPortlet = new DistributionPortlet(security, info);
         portlets.add(new SitePortletFactory(distPortlet, this));
      }

      return portlets;
   }

   /**
    * Contributes the scheduler clients when {@link IUISchedulerClient} services are requested.
    *
    * @return the matching services, empty for any other service class
    */
   @SuppressWarnings("unchecked")
   public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
      // A new list is built on each call, and every request for the scheduler interface gets three
      // new clients that share the caller's security object.
      List<E> services = new ArrayList<E>();

      // Class.equals matches only the exact class, so a request for any other class, including a
      // subtype of IUISchedulerClient, gets an empty list.
      if (clazz.equals(IUISchedulerClient.class)) { // filter by interface
         services.add((E) new SitesUISchedulerClient(security));
         services.add((E) new SiteTimerUISchedulerClient(security));
         services.add((E) new DistScheduleUISchedulerClient(security));
      }

      return services;
   }

   /**
    * A root group tab is returned even without Sites_View, and its child list then stays empty.
    * With Sites_View the children are View, then ContentSearch (only when AssetManagement_View is
    * also held), then MSO. For example, a user with Sites_View but without AssetManagement_View
    * gets a Sites group with two children, View and MSO.
    */
   public List<MenuItemBase> listTabs(NeptuneSecurity security) {
      List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

      List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
      String displayName = getSitesLabel();
      GroupMenuItem rootMenuItem = new GroupMenuItem(NAME_SITES, displayName, childMenuItems);
      tabs.add(rootMenuItem);

      if (security.isUserInRole("Sites_View")) {
         SitesViewWidgetFactory factory = new SitesViewWidgetFactory(info);
         String sitesViewLabel = getSitesViewLabel();
         WidgetMenuItem viewMenuItem = new WidgetMenuItem(NAME_VIEW, sitesViewLabel, factory,
               factory.getAnchorChangeListener());
         childMenuItems.add(viewMenuItem);

         if (security.isUserInRole("AssetManagement_View")) {
            // The title search widget is run in its SITE criteria mode.
            TitleSearchWidgetFactory searchFactory = new TitleSearchWidgetFactory(UiCriteriaMode.SITE);
            String contentSearchLabel = getSitesContentSearchLabel();
            WidgetMenuItem searchMenuItem = new WidgetMenuItem(NAME_CONTENT_SEARCH, contentSearchLabel,
                  searchFactory, searchFactory.getAnchorChangeListener());
            // The menu item's reverse listener exists only once the item is built, so this call
            // must follow the WidgetMenuItem constructor; the view and MSO factories get no such
            // notifier.
            searchFactory.setAnchorChangeNotifier(searchMenuItem.getReverseAnchorChangeListener());
            childMenuItems.add(searchMenuItem);
         }


         MSOAdminWidgetFactory msoFactory = new MSOAdminWidgetFactory(info);
         String sitesMSOLabel = getSitesMSOLabel();
         WidgetMenuItem msoMenuItem = new WidgetMenuItem(NAME_MSO, sitesMSOLabel, msoFactory,
               msoFactory.getAnchorChangeListener());
         childMenuItems.add(msoMenuItem);

      }

      return tabs;
   }

   /**
    * Each label helper passes its message key to MessageBundleUtil together with the matching
    * I18nSitesConstants value as the default name.
    */
   private String getSitesLabel() {
      String defaultName = constants.menuItemSites();
      return MessageBundleUtil.getMenuItemLabel("menuItemSites", defaultName);
   }

   private String getSitesViewLabel() {
      String defaultName = constants.menuItemSitesView();
      return MessageBundleUtil.getMenuItemLabel("menuItemSitesView", defaultName);
   }

   private String getSitesContentSearchLabel() {
      String defaultName = constants.menuItemSitesContentSearch();
      return MessageBundleUtil.getMenuItemLabel("menuItemSitesContentSearch", defaultName);
   }

   private String getSitesMSOLabel() {
      String defaultName = constants.menuItemSitesMSO();
      return MessageBundleUtil.getMenuItemLabel("menuItemSitesMSO", defaultName);
   }

   /**
    * Returns the fixed upper-case id, whereas getDisplayName returns the localized constant.
    */
   public String getName() {
      return NAME_SITES_CAP;
   }

   public String getDisplayName() {
      return constants.componentDisplayName();
   }

}
