package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Component class for the EPG manager.
 */
public class EPGComponent extends ComponentBase {

  /**
   * Resolved through deferred binding, so the display strings follow the active locale.
   */
  private final EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

  /**
   * Method to get list of portlets defined in this component. A portlet is a
   * component that is displayed on the application home page.
   * <p/>
   * This implementation creates and returns an empty list.
   *
   * @param security The security model object.
   * @return A list of portlet factories.
   */
  @Override
  public List<PortletFactory> listPortlets(NeptuneSecurity security) {
    return new ArrayList<>();
  }

  /**
   * Method to get list of tabs defined in this component. A tab is a
   * component that defines its own menu structure.
   *
   * @param security The security model object.
   * @return A list of top level menu items.
   */
  @Override
  public List<MenuItemBase> listTabs(NeptuneSecurity security) {
    List<MenuItemBase> tabs = new ArrayList<>();

    MenuItemBase menuItem = buildEPGManagerMenuItem();
    // The builder never returns null, so this check only matters if it is changed to return null
    // for an unauthorized user.
    if (menuItem != null) {
      tabs.add(menuItem);
    }

    return tabs;
  }

  /**
   * Helper method to build EPG manager menu item
   *
   * @return Built EPG manager menu item
   */
  private MenuItemBase buildEPGManagerMenuItem() {
    List<MenuItemBase> epgManagerGroup = new ArrayList<>();
    // The group item is always returned, even when the user lacks view permission; in that case
    // its child list stays empty and the tab shows no entries.
    final String displayName = constants.menuItemEPGManager();
    // The children are added to epgManagerGroup after the group item is constructed, so the group
    // must keep a live reference to this list rather than a copy for the items to appear.
    final GroupMenuItem menuItem = new GroupMenuItem("EPGManager", displayName, epgManagerGroup);
    // Every entry below, including plugin management and the rules submenu, is gated only by
    // EPG_VIEW; the other permission names are not checked here.
    if (ClientAuthorizationManager.isAuthorized(Permissions.EPG_VIEW)) {
      // Program guide item
      LazyProgramGuideView programGuideLazyViewFactory = new LazyProgramGuideView();
      WidgetMenuItem programViewMenuItem =
          new WidgetMenuItem("ProgramGuide", constants.programGuide(), programGuideLazyViewFactory,
              programGuideLazyViewFactory.getAnchorChangeListener());
      epgManagerGroup.add(programViewMenuItem);

      // Partner Providers item
      ProviderViewWidgetFactory providerFactory = new ProviderViewWidgetFactory();
      WidgetMenuItem providerMenuItem =
          new WidgetMenuItem("EPGProvider", constants.viewProvider(), providerFactory,
              providerFactory.getAnchorChangeListener());
      epgManagerGroup.add(providerMenuItem);

      // Publishers item
      LazyViewWidgetFactory publisherLazyViewFactory = new LazyViewWidgetFactory(new LazyPublisherPanel());
      WidgetMenuItem publisherMenuItem =
          new WidgetMenuItem("EPGReceiver", constants.publisher(), publisherLazyViewFactory,
              publisherLazyViewFactory.getAnchorChangeListener());
      epgManagerGroup.add(publisherMenuItem);

      // Rules item
      buildRulesMenuItem(menuItem);

      // Job status item
      LazyJobListView jobStatusView = new LazyJobListView();
      // This id contains spaces, unlike the other item ids; changing it changes the anchor that
      // selects this item.
      WidgetMenuItem jobStatusMenuItem =
          new WidgetMenuItem("Activated Job management", constants.jobManagement(),
              jobStatusView, jobStatusView.getAnchorChangeListener());
      epgManagerGroup.add(jobStatusMenuItem);

      // Activity log item
      LazyActivityLogView activityLogViewFactory = new LazyActivityLogView();
      WidgetMenuItem activityViewMenuItem =
          new WidgetMenuItem("ActivityLog", constants.activityLog(),
              activityLogViewFactory,
              activityLogViewFactory.getAnchorChangeListener());
      epgManagerGroup.add(activityViewMenuItem);

      // Plugin management item
      LazyPluginMgmtView pluginMgmtFactory = new LazyPluginMgmtView();
      WidgetMenuItem pluginMgmtViewMenuItem =
          new WidgetMenuItem("PluginManagement", constants.pluginMgmt(),
              pluginMgmtFactory,
              pluginMgmtFactory.getAnchorChangeListener());
      epgManagerGroup.add(pluginMgmtViewMenuItem);
    }
    return menuItem;
  }

  /**
   * Helper method to build rule engine sub menu
   *
   * @param parentMenuItem Rule engine menu's parent menu
   */
  private void buildRulesMenuItem(GroupMenuItem parentMenuItem) {
    List<MenuItemBase> ruleGroup = new ArrayList<>();
    final String displayName = constants.ruleEngine();
    final GroupMenuItem menuItem = new GroupMenuItem("RuleEngine", displayName, ruleGroup);
    parentMenuItem.getSubPanels().add(menuItem);

    // Normalization rules item
    LazyEPGNormalizationRulesView normalizationRulesLazyViewFactory = new LazyEPGNormalizationRulesView();
    WidgetMenuItem normalizationRulesViewMenuItem =
        new WidgetMenuItem("EPGNormalizationRules", constants.normalizationRules(),
            normalizationRulesLazyViewFactory,
            normalizationRulesLazyViewFactory.getAnchorChangeListener());
    ruleGroup.add(normalizationRulesViewMenuItem);

    // Validation rules item
    LazyEPGValidationRulesView validationRulesLazyViewFactory = new LazyEPGValidationRulesView();
    WidgetMenuItem validationRulesViewMenuItem =
        new WidgetMenuItem("EPGValidationRules", constants.validationRules(),
            validationRulesLazyViewFactory,
            validationRulesLazyViewFactory.getAnchorChangeListener());
    ruleGroup.add(validationRulesViewMenuItem);
  }

  /**
   * Method to get list of services implemented by this component.
   * <p/>
   * This implementation returns null.
   *
   */
  @Override
  public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
    // Callers must handle null here rather than an empty list.
    return null; // Does not provide a web service
  }

  /**
   * Method that returns the name of the component.
   *
   * @return The name of the component.
   */
  @Override
  public String getName() {
    return "EPGComponent";
  }

  /**
   * Method that returns the display name of the component.
   *
   * @return The display name of the component.
   */
  @Override
  public String getDisplayName() {
    return constants.componentDisplayName();
  }

}
