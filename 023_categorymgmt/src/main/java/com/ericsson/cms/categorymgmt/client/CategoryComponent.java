/*
 * Registers the category management component with the application shell. It offers no portlets.
 * It returns one top-level tab group, "CategoryManager", with a "View" child item backed by
 * CategoryViewWidgetFactory, added only when the user holds the CategoryManager_View
 * authorization. The tab label and component display name both come from the CategoryConstants
 * message bundle.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstants;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.ArrayList;
import java.util.List;

public class CategoryComponent extends ComponentBase
{
    private final CategoryConstants constants = (CategoryConstants) GWT.create(CategoryConstants.class);

    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security)
    {
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();

        return portletFactories;
    }

    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security)
    {
        return null;
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security)
    {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

        List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
        // The group is built around childMenuItems while that list is still empty; the View item
        // is appended to the same list afterwards.
        GroupMenuItem rootMenuItem = new GroupMenuItem("CategoryManager", constants.componentDisplayName(), childMenuItems);
        tabs.add(rootMenuItem);

        // Authorization is checked through the static ClientAuthorizationManager, not through the
        // security argument.
        if (ClientAuthorizationManager.isAuthorized(new String[]
        { "CategoryManager_View" }))
        {
            CategoryViewWidgetFactory factory = new CategoryViewWidgetFactory(null);
            WidgetMenuItem viewMenuItem = new WidgetMenuItem("View", constants.viewSubMenuDisplayName(), factory, factory.getAnchorChangeListener());
            childMenuItems.add(viewMenuItem);
        }

        return tabs;
    }

    @Override
    public String getName()
    {
        // Fixed identifier; unlike getDisplayName it is not localized.
        return "CategoryComponent";
    }

    @Override
    public String getDisplayName()
    {
        return constants.componentDisplayName();
    }
}
