/*
 * Serves registered component data to the UI as remote-service calls. It builds menu trees and
 * portlet configurations from the JAXB component descriptions held by an injected synchronizer,
 * and passes registration updates and deletes straight through to it. For both menus and portlets,
 * each component's named locations go into a map, its default location is taken, and each entry's
 * URL is resolved against them by getUrl. Entries that carry permissions are kept only when the
 * caller holds every module_permission role, and the roles are fetched once per call from the
 * authorization service.
 */
package com.sysavio.neptune.ui.componentmgr.server;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataListType;
import com.ericsson.neptune.distributed.component.jaxb.AuthorizationDataType;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.GroupMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.LocationListType;
import com.ericsson.neptune.distributed.component.jaxb.LocationType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemListType;
import com.ericsson.neptune.distributed.component.jaxb.MenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.NamedLocationType;
import com.ericsson.neptune.distributed.component.jaxb.PathMappingType;
import com.ericsson.neptune.distributed.component.jaxb.PortletListType;
import com.ericsson.neptune.distributed.component.jaxb.PortletType;
import com.ericsson.neptune.distributed.component.jaxb.StyleListType;
import com.ericsson.neptune.distributed.component.jaxb.StyleType;
import com.ericsson.neptune.distributed.component.jaxb.URLMenuItemType;
import com.ericsson.neptune.distributed.component.jaxb.URLType;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataService;
import com.sysavio.neptune.ui.portalpage.client.HtmlPortletConfig;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MappingMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.URLMenuItem;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ComponentRegistrationDataServiceImpl implements ComponentRegistrationDataService, NeptuneRemoteService
{
  /**
   * Logger.
   */
  private static final Logger logger = Logger.getLogger(ComponentRegistrationDataServiceImpl.class);

  /**
   * Style names are compared in lower case against this list, so only a height style is copied
   * into a portlet config and every other style is dropped.
   */
  private static final List<String> VALID_STYLE = Arrays.asList("height");

  /**
   * Resolved by lookup name when the instance is created; every registration read, update and
   * delete goes through it.
   */
  private IComponentSynchronizer componentSyncService = InjectionUtil.injectInstance(
      "cms/ComponentSynchronizer/local", IComponentSynchronizer.class);
  
  // for menu ordering
  private static final List<String> COMPONENTS_ORDER = Arrays.asList("epg", "workflow", "monitoring");

  @Override
  public String getRelativePath()
  {
    return "service/componentRegistrationDataService";
  }

  @Override
  public Class <?> getServiceImplementation()
  {
    return this.getClass();
  }

  @Override
  public Boolean updateComponentRegistration(String componentName)
  {
    // Returns whatever the synchronizer reports for the named component.
    return componentSyncService.updateRegistration(componentName);
  }

  @Override
  public void deleteComponentRegistration(List<String> componentNames)
  {
    componentSyncService.deleteComponentRegistrationData(componentNames);
  }

  // for menus
  @Override
  public List<MenuItemBase> getComponentsTabMenu() throws NeptuneException
  {

    // sortComponent sorts this list in place, so the tabs follow the COMPONENTS_ORDER ranking
    // before any other component.
    List<ComponentType> components = componentSyncService.getComponentRegistrationData();
    sortComponent(components);

    List<MenuItemBase> tabList = new ArrayList<MenuItemBase>();
    // Fetched once and reused for every permission check across all components and nested menus.
    Set<String> roles = NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles();

    for (ComponentType component : components)
    {
      final LocationListType locationListType = component.getLocations();
      final Map<String, String> locationMap = getLocationMap(locationListType);
      // A component without a location list gets an empty map and a null default, so its URLs
      // resolve to a bare path such as "/x".
      final LocationType defaultLocation = locationListType == null ? null : locationListType.getDefaultLocation();
      final MenuItemListType menuItemListType = component.getMenuItems();
      if (menuItemListType != null)
      {
        final List<MenuItemType> menuList = menuItemListType.getMenuGroupOrMenuItem();
        // Menus of all components are appended to one flat tab list, in sorted component order.
        buildMenu(tabList, menuList, locationMap, defaultLocation, roles);
      }
    }
    logger.debug("Got component menus: " + tabList.stream().map(MenuItemBase::getName)
            .collect(Collectors.joining(",")));

    return tabList;
  }

  /**
   * List.sort is stable, so epg, workflow and monitoring (ignoring case) come first in that order,
   * and every other name gets key 3 and keeps its relative place. Example: [Foo, EPG, Bar,
   * Monitoring] becomes [EPG, Monitoring, Foo, Bar]. A component with a null name throws here.
   */
  void sortComponent(List<ComponentType> components)
  {
    components.sort(Comparator.comparingInt(component ->
    {
      int order = COMPONENTS_ORDER.indexOf(component.getName().toLowerCase());
      return order == -1 ? COMPONENTS_ORDER.size() : order;
    }));
  }

  /**
   * Recursively turns descriptor items into UI items appended to menuUI. Only URL items are
   * checked against roles. Groups are always added, even when authorization removes all their
   * children, and items of any other subtype are skipped.
   */
  private void buildMenu(List<MenuItemBase> menuUI, List<MenuItemType> menuSpec,
                         Map<String, String> locationMap, LocationType defaultLocation, Set<String> roles)
  {
    for (MenuItemType next : menuSpec)
    {
      String localizedDisplayName = getLocalizedDisplayName(next);
      if (next instanceof GroupMenuItemType)
      {
        GroupMenuItemType groupType = (GroupMenuItemType) next;
        final List<MenuItemBase> subMenu = new ArrayList<MenuItemBase>();
        MenuItemBase menuItem;
        if (groupType.isMergeRequired())
        {
          // A merge-required group becomes a proxy, and its localized name is set after
          // construction because the constructor takes only the name and children.
          menuItem = new MenuItemProxy(next.getName(), subMenu);
          menuItem.setDisplayName(localizedDisplayName);
        }
        else
        {
          menuItem = new GroupMenuItem(next.getName(), localizedDisplayName, subMenu);
        }
        menuUI.add(menuItem);
        // The group is added before recursion; the children fill subMenu, which the group already
        // holds, so the order of these two lines does not matter.
        buildMenu(subMenu, groupType.getChildren().getMenuGroupOrMenuItem(), locationMap, defaultLocation, roles);
      }
      else if (next instanceof URLMenuItemType)
      {
        URLMenuItemType urlMenuType = (URLMenuItemType) next;
        if (isUserAuthorized(roles, urlMenuType.getAuthorization()))
        {
          if (urlMenuType.getMappings() != null)
          {
            // When mappings are present, the item uses only the default location's value plus the
            // pattern-to-path map, and any location name on the item's URL is ignored.
            MappingMenuItem menuItem = new MappingMenuItem(urlMenuType.getName(), localizedDisplayName,
                                                           defaultLocation == null ? "" : defaultLocation.getValue(),
                                                           urlMenuType.getMappings().getDefaultMapping(),
                                                           getMappings(urlMenuType.getMappings().getMapping()));
            menuUI.add(menuItem);
          }
          else
          {
            // Without mappings, the URL is resolved against the component's locations by getUrl.
            URLMenuItem menuItem = new URLMenuItem(next.getName(), localizedDisplayName,
                                                   getUrl(locationMap, defaultLocation, urlMenuType.getUrl()));
            menuUI.add(menuItem);
          }
        }
      }
    }
  }

  private String getLocalizedDisplayName(MenuItemType next)
  {
    String locale = I18nLocaleUtil.getThreadScopeLocaleValue();
    String defaultValue = next.getDisplayName();
    String localeKey = getMenuItemKey(next.getName());
    // The key is "menuItem." plus the name with all whitespace removed, so "Channel List" looks up
    // "menuItem.ChannelList" in the thread's locale, and the descriptor's display name is the
    // fallback.
    return ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments(localeKey, defaultValue, locale);
  }

  private String getMenuItemKey(String menuItemName)
  {
    return "menuItem." + menuItemName.replaceAll("\\s+", "");
  }

  private Map<String, String> getMappings(List<PathMappingType> mappings)
  {
    // A linked map keeps descriptor order. A repeated pattern keeps its first position but takes
    // the later path.
    Map<String, String> mappingMap = new LinkedHashMap<String, String>();
    if (mappings != null)
    {
      for (PathMappingType pathMapping : mappings)
      {
        mappingMap.put(pathMapping.getPattern(), pathMapping.getPath());
      }
    }
    else
    {
      return mappingMap;
    }
    return mappingMap;
  }

  @Override
  public List<PortletConfig> getComponentsPortlets() throws NeptuneException
  {
    // Unlike the menus, portlets are not sorted, so they follow the synchronizer's order.
    List<ComponentType> components = componentSyncService.getComponentRegistrationData();
    List<PortletConfig> portletList = new ArrayList<PortletConfig>();
    Set<String> roles = NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles();

    for (ComponentType component : components)
    {
      final LocationListType locationListType = component.getLocations();
      final Map<String, String> locationMap = getLocationMap(locationListType);
      final LocationType defaultLocation = locationListType == null ? null : locationListType.getDefaultLocation();
      final PortletListType portletListType = component.getPortlets();
      if (portletListType != null)
      {
        final List<PortletType> portletTypes = portletListType.getPortlet();
        for (PortletType portletType : portletTypes)
        {
          if (isUserAuthorized(roles, portletType.getAuthorization()))
          {
            // The component's display name is passed first and the portlet's own name and display
            // name after it, with the URL resolved the same way as for menu items.
            HtmlPortletConfig portletConfig = new HtmlPortletConfig(component.getDisplayName(),
                                                                    portletType.getName(),
                                                                    portletType.getDisplayName(),
                                                                    getUrl(locationMap, defaultLocation, portletType
                                                                        .getUrl()));
            portletConfig.getStyles().putAll(getPortletStyles(portletType.getStyles()));
            portletList.add(portletConfig);
          }
        }
      }
    }

    return portletList;
  }

  private Map<String, String> getPortletStyles(StyleListType styles)
  {
    if (styles == null || styles.getStyle() == null || styles.getStyle().isEmpty())
    {
      // The empty map is only read by putAll, so being immutable does not matter here.
      return Collections.emptyMap();
    }

    Map<String, String> styleMap = new HashMap<String, String>();

    for (StyleType style : styles.getStyle())
    {
      if (style.getName() != null && VALID_STYLE.contains(style.getName().toLowerCase()))
      {
        // Stored under the lower-cased name, so "Height" and "height" share one key, and the last
        // one listed wins.
        styleMap.put(style.getName().toLowerCase(), style.getValue());
      }
    }

    return styleMap;
  }

  /**
   * With a blank location name the default location is the base. A named location comes from the
   * map, and an unknown name is logged and treated as an empty base. Example: locations {api ->
   * "/svc"}, location name "api" and path "x/y" give "/svc/x/y", while an unknown name gives
   * "/x/y".
   */
  private String getUrl(Map<String, String> locationMap, LocationType defaultLocation, URLType urlType)
  {
    // An empty base (a component at the root context) plus a path gives the path from the root. With no URL element at all, the result is the
    // default location's value, or "" if there is none.
    String url = "";
    if (urlType != null)
    {
      String locationName = urlType.getLocationName();
      if (locationName == null || locationName.trim().isEmpty())
      {
        if (defaultLocation != null)
        {
          url = defaultLocation.getValue();
        }
      }
      else
      {
        url = locationMap.get(locationName);
        if (url == null)
        {
          logger.error("No location found with location name=" + locationName);
          url = "";
        }
      }

      // A slash is appended only when the base lacks one, so "/svc/" and "/svc" both become
      // "/svc/" before the path is added.
      if (!url.endsWith("/"))
      {
        url += "/";
      }
      url += urlType.getPath();
    }
    else if (defaultLocation != null)
    {
      url = defaultLocation.getValue();
    }

    return url;
  }

  private Map<String, String> getLocationMap(LocationListType locationListType)
  {
    Map<String, String> locNameValueMap = new HashMap<String, String>();
    if (locationListType != null)
    {
      for (NamedLocationType namedLoc : locationListType.getLocation())
      {
        // If two locations share a name, the later value replaces the earlier one.
        locNameValueMap.put(namedLoc.getName(), namedLoc.getValue());
      }
    }
    else
    {
      return locNameValueMap;
    }

    return locNameValueMap;
  }

  /**
   * Every listed permission is required. Each one is matched as the role string module + "_" +
   * permission, so module "epg" with permission "view" needs role "epg_view". A present but empty
   * permission list authorizes everyone, the same as no list.
   */
  private boolean isUserAuthorized(Set<String> roles, AuthorizationDataListType authListType)
  {
    if (authListType == null)
    {
      return true; // no permission is available, no permission is required, treat the user as authorized.
    }
    List<AuthorizationDataType> authList = authListType.getPermission();
    for (AuthorizationDataType permission : authList)
    {
      if (!roles.contains(permission.getModuleName() + "_" + permission.getPermissionName()))
      {
        return false;
      }
    }
    return true;
  }
}
