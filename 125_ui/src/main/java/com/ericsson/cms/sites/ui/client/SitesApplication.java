/*
 * Loads the signed-in user's permissions, then builds an application around a single Sites
 * component: it registers and initialises it, shows its tabs as a menu bar and its portlets as a
 * home panel, and routes browser history tokens to menu entries. Nothing is built until the
 * permissions arrive; if they cannot be read, only an error label is shown. Each leaf menu entry
 * is recorded under its dotted path, and onValueChange matches the current token against those
 * paths to pick the widget to show and the anchor to pass on.
 */
package com.ericsson.cms.sites.ui.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.INeptuneSecurityService;
import com.sysavio.neptune.widgettoolkit.client.security.INeptuneSecurityServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the Sites screens (module cms_sites_ui, host page SitesApplication.html under the
 * portal): hosts the Sites component for the signed-in user as the portal hosts its components.
 * The menu is the component's tabs; the history token is a menu entry's path of names joined by "."
 * (e.g. "Sites.View", "Sites.MSO"), what follows it is the entry's anchor ("Sites.View?id=5" gives
 * the view "?id=5"). The empty token shows the component's portlets.
 */
public class SitesApplication implements EntryPoint, ValueChangeHandler<String>
{
    private final INeptuneSecurityServiceAsync securityService = GWT.create(INeptuneSecurityService.class);

    /**
     * Keyed by dotted path and iterated in menu order. When several paths match a token,
     * onValueChange keeps the last one in this order.
     */
    private final Map<String, WidgetMenuItem> entries = new LinkedHashMap<String, WidgetMenuItem>();

    private final SimplePanel content = new SimplePanel();

    /**
     * Holds the component's portlets and is shown for any token that matches no entry.
     */
    private final FlowPanel home = new FlowPanel();

    public void onModuleLoad()
    {
        securityService.getUserPermissions(new NeptuneAsyncCallback<List<String>>()
        {
            @Override
            public void onNeptuneSuccess(List<String> permissions)
            {
                start(new NeptuneSecurity(null, permissions));
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // Only this label is added; no menu is built and no history handler is registered.
                RootPanel.get().add(new LabelWidget("Cannot read the signed-in user: " + caught.getMessage()));
            }
        });
    }

    private void start(NeptuneSecurity security)
    {
        SitesComponent component = new SitesComponent();
        NeptuneApplication application = new NeptuneApplication(security,
                Collections.<Component>singletonList(component));
        // Set globally before component.init and before any tab is built, because tabs such as
        // BasicTab read NeptuneApplication.getApplication() during construction.
        NeptuneApplication.setApplication(application);
        component.init(null, null, application.getServiceLoader(), new HashMap<String, String>());

        MenuBarWidget menuBar = new MenuBarWidget();
        menuBar.setStyleName("portal-menu");
        for (MenuItemBase tab : component.listTabs(security))
        {
            // Top-level items start with an empty parent token, so their path is just their name.
            addMenuItem(menuBar, tab, "");
        }
        List<PortletFactory> portlets = component.listPortlets(security);
        if (portlets != null)
        {
            for (PortletFactory portlet : portlets)
            {
                home.add(portlet.getInstance());
            }
        }
        LabelWidget user = new LabelWidget(component.getDisplayName());
        user.setStyleName("portal-title");
        RootPanel.get().add(user);
        RootPanel.get().add(menuBar);
        RootPanel.get().add(content);
        History.addValueChangeHandler(this);
        // The handler is registered after every menu entry has been recorded, and
        // fireCurrentHistoryState then shows the page for the token the browser opened with.
        History.fireCurrentHistoryState();
    }

    private void addMenuItem(MenuBarWidget bar, MenuItemBase item, String parentToken)
    {
        // A group named "Sites" with a child "View" gives the child the path "Sites.View".
        final String token = parentToken.length() == 0 ? item.getName() : parentToken + "." + item.getName();
        if (item instanceof GroupMenuItem)
        {
            MenuBarWidget subMenu = new MenuBarWidget(true);
            for (MenuItemBase child : ((GroupMenuItem) item).getSubPanels())
            {
                addMenuItem(subMenu, child, token);
            }
            // Groups become submenus and are not recorded, so only WidgetMenuItem leaves can be
            // navigated to; items of any other type are skipped.
            bar.addItem(item.getDisplayName(), subMenu);
        }
        else if (item instanceof WidgetMenuItem)
        {
            ((WidgetMenuItem) item).setHistoryToken(token);
            entries.put(token, (WidgetMenuItem) item);
            bar.addItem(item.getDisplayName(), new Command()
            {
                public void execute()
                {
                    // History.newItem fires onValueChange, which does the actual switch of
                    // content.
                    History.newItem(token);
                }
            });
        }
    }

    public void onValueChange(ValueChangeEvent<String> event)
    {
        String token = event.getValue() == null ? "" : event.getValue();
        WidgetMenuItem entry = null;
        String anchor = null;
        for (Map.Entry<String, WidgetMenuItem> e : entries.entrySet())
        {
            String path = e.getKey();
            // A path matches the whole token or a prefix followed by "." or "?", so "Sites.Viewer"
            // does not match "Sites.View".
            if (token.equals(path) || token.startsWith(path + ".") || token.startsWith(path + "?"))
            {
                entry = e.getValue();
                String rest = token.substring(path.length());
                // Only a leading "." is removed: "Sites.View?id=5" gives "?id=5", "Sites.View.x"
                // gives "x", and the exact path gives "".
                anchor = rest.startsWith(".") ? rest.substring(1) : rest;
            }
        }
        if (entry == null)
        {
            show(home);
            return;
        }
        // The factory supplies the instance to show; show skips setWidget when it is the widget
        // already displayed.
        show(entry.getWidgetFactory().getInstance());
        if (entry.getAnchorChangeListener() != null)
        {
            // The listener is optional, so entries without one just show their widget.
            entry.getAnchorChangeListener().anchorChanged(anchor);
        }
    }

    private void show(Widget widget)
    {
        // Compared by identity, so showing the same widget again does not re-attach it.
        if (content.getWidget() != widget)
        {
            content.setWidget(widget);
        }
    }
}
