/*
 * GWT entry point of the portal page. onModuleLoad lays out the header, menu bar, message area and
 * content panel, then starts three independent RPC calls. The server time call fills the header
 * label, and the portlets call fills the home panel in list order. The menu call adds the
 * component tabs recursively and records every non-group item in entries under its dotted history
 * token. After the menu call ends, whether it succeeded or failed, the current history token is
 * fired. onValueChange then shows the home panel, the shared frame or a widget for the entry whose
 * path is the longest prefix of the token.
 */
package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataService;
import com.sysavio.neptune.ui.componentmgr.client.ComponentRegistrationDataServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MappingMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.URLMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.AutosizeFrame;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal page: a header with the server's time, the menu of the registered components (from the
 * component registration service) and the content area. The content area shows the portlets of the
 * components (home page) or the menu entry the history token names: the token is the entry's path of
 * names joined by "." (e.g. "EPG.provider"); what follows the entry's path is its anchor. A URL entry
 * shows its component's page in a frame.
 */
public class PortalPage implements EntryPoint, ValueChangeHandler<String>
{
  /**
   * GWT.create builds the client proxy from the service interface; its address comes from the
   * interface's RemoteServiceRelativePath.
   */
  private final ComponentRegistrationDataServiceAsync registrationService =
      GWT.create(ComponentRegistrationDataService.class);

  private final IServerTimeServiceAsync serverTimeService = GWT.create(IServerTimeService.class);

  /** The menu entries that show something, by their history token. */
  private final Map<String, MenuItemBase> entries = new LinkedHashMap<String, MenuItemBase>();

  private final MenuBarWidget menuBar = new MenuBarWidget();
  private final SimplePanel content = new SimplePanel();
  private final FlowPanel home = new FlowPanel();
  /**
   * One frame serves every URL and mapping entry; a change of entry only sets its URL.
   */
  private final AutosizeFrame frame = new AutosizeFrame();
  private final MessageArea messageArea = new MessageArea();
  private final LabelWidget serverTime = new LabelWidget("");

  @Override
  public void onModuleLoad()
  {
    HorizontalPanel header = new HorizontalPanel();
    header.setStyleName("portal-header");
    LabelWidget title = new LabelWidget("Neptune");
    title.setStyleName("portal-title");
    header.add(title);
    serverTime.setStyleName("portal-server-time");
    header.add(serverTime);

    menuBar.setStyleName("portal-menu");
    menuBar.addItem("Home", new Command()
    {
      @Override
      public void execute()
      {
        // The empty token shows the home panel, unless a top-level item itself has an empty name.
        History.newItem("");
      }
    });
    content.setStyleName("portal-content");
    frame.getElement().setId("portal-frame");

    RootPanel root = RootPanel.get();
    root.add(header);
    root.add(menuBar);
    root.add(messageArea);
    root.add(content);
    // Nothing is put into content here; it stays empty until the first history event.
    History.addValueChangeHandler(this);

    loadServerTime();
    loadMenu();
    loadPortlets();
  }

  private void loadServerTime()
  {
    serverTimeService.getCurrentTime(new NeptuneAsyncCallback<ServerTime>()
    {
      @Override
      public void onNeptuneSuccess(ServerTime result)
      {
        serverTime.setText("Server time: "
            + DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss").format(result.getDate(), result.getTimeZone()));
      }

      @Override
      public void onNeptuneFailure(Throwable caught)
      {
        messageArea.setErrorMessage("Cannot read the server time: " + caught.getMessage());
      }
    });
  }

  private void loadMenu()
  {
    registrationService.getComponentsTabMenu(new NeptuneAsyncCallback<List<MenuItemBase>>()
    {
      @Override
      public void onNeptuneSuccess(List<MenuItemBase> tabs)
      {
        for (MenuItemBase tab : tabs)
        {
          addMenuItem(menuBar, tab, "");
        }
        // Fired only once the entries exist, so a token already in the address bar at load (e.g.
        // "EPG.provider") finds its entry.
        History.fireCurrentHistoryState();
      }

      @Override
      public void onNeptuneFailure(Throwable caught)
      {
        messageArea.setErrorMessage("Cannot read the components' menu: " + caught.getMessage());
        // Fired on failure too, so the page still shows the home panel with whatever portlets
        // arrive.
        History.fireCurrentHistoryState();
      }
    });
  }

  private void addMenuItem(MenuBarWidget bar, MenuItemBase item, String parentToken)
  {
    // A child "provider" under the tab "EPG" gets the token "EPG.provider"; a top-level item's
    // token is its bare name.
    final String token = parentToken.length() == 0 ? item.getName() : parentToken + "." + item.getName();
    // Groups become submenus and never enter entries, so a token naming only a group matches
    // nothing and shows home.
    if (item instanceof GroupMenuItem)
    {
      MenuBarWidget subMenu = new MenuBarWidget(true);
      for (MenuItemBase child : ((GroupMenuItem) item).getSubPanels())
      {
        addMenuItem(subMenu, child, token);
      }
      bar.addItem(item.getDisplayName(), subMenu);
      return;
    }
    // A widget item is told its own token before it is stored.
    if (item instanceof WidgetMenuItem)
    {
      ((WidgetMenuItem) item).setHistoryToken(token);
    }
    // A second item with the same token replaces the first here, so both menu commands show the
    // later one.
    entries.put(token, item);
    bar.addItem(item.getDisplayName(), new Command()
    {
      @Override
      public void execute()
      {
        History.newItem(token);
      }
    });
  }

  private void loadPortlets()
  {
    registrationService.getComponentsPortlets(new NeptuneAsyncCallback<List<PortletConfig>>()
    {
      @Override
      public void onNeptuneSuccess(List<PortletConfig> portlets)
      {
        for (PortletConfig config : portlets)
        {
          Portlet portlet = new Portlet(config.getName());
          portlet.setDisplayName(config.getDisplayName());
          portlet.add(new LabelWidget(config.getComponentDisplayName() + ": " + config.getDisplayName()));
          if (config instanceof HtmlPortletConfig)
          {
            Frame portletFrame = new Frame();
            portletFrame.setStyleName("portal-portlet-frame");
            portletFrame.setUrl(((HtmlPortletConfig) config).getUrl());
            // The configured styles go on the frame element, not on the portlet around it.
            for (Map.Entry<String, String> style : config.getStyles().entrySet())
            {
              portletFrame.getElement().getStyle().setProperty(style.getKey(), style.getValue());
            }
            portlet.add(portletFrame);
          }
          home.add(portlet);
        }
      }

      @Override
      public void onNeptuneFailure(Throwable caught)
      {
        messageArea.setErrorMessage("Cannot read the components' portlets: " + caught.getMessage());
      }
    });
  }

  /**
   * Shows what the history token names: the longest entry path it starts with, the rest as anchor;
   * the home page when it names no entry.
   */
  @Override
  public void onValueChange(ValueChangeEvent<String> event)
  {
    // A null token is treated as the empty one, which shows the home panel when no entry path is
    // empty.
    String token = event.getValue() == null ? "" : event.getValue();
    String anchor = null;
    MenuItemBase entry = null;
    int matched = -1;
    for (String path : entries.keySet())
    {
      // Example: with entries "EPG" and "EPG.provider", the token "EPG.provider.list" matches
      // both, and the longer path wins with anchor "list". "EPG?x=1" gives "EPG" with anchor
      // "x=1", and "EPGX" matches neither.
      if ((token.equals(path) || token.startsWith(path + ".") || token.startsWith(path + "?"))
          && path.length() > matched)
      {
        matched = path.length();
        entry = entries.get(path);
        // The anchor skips the "." or "?" after the path; an exact match leaves it null.
        anchor = token.length() > path.length() ? token.substring(path.length() + 1) : null;
      }
    }
    if (entry == null)
    {
      show(home);
    }
    else if (entry instanceof URLMenuItem)
    {
      frame.setUrl(withAnchor(((URLMenuItem) entry).getUrl(), anchor));
      show(frame);
    }
    else if (entry instanceof MappingMenuItem)
    {
      // A mapping entry builds its own URL from the anchor, which may be null.
      frame.setUrl(((MappingMenuItem) entry).getUrl(anchor));
      show(frame);
    }
    else if (entry instanceof WidgetMenuItem)
    {
      WidgetMenuItem item = (WidgetMenuItem) entry;
      // The factory is asked on every change, and show replaces the content only when it returns a
      // different widget.
      show(item.getWidgetFactory().getInstance());
      if (item.getAnchorChangeListener() != null)
      {
        // The listener is called with a null anchor too, when the token is exactly the entry's
        // path.
        item.getAnchorChangeListener().anchorChanged(anchor);
      }
    }
  }

  private static String withAnchor(String url, String anchor)
  {
    if (anchor == null || anchor.length() == 0)
    {
      return url;
    }
    return url + (url.indexOf('#') < 0 ? "#" : ".") + anchor;
  }

  private void show(Widget widget)
  {
    // The widget is set only when it differs from the current one, so showing the shared frame
    // again keeps it in place and only its new URL takes effect.
    if (content.getWidget() != widget)
    {
      content.setWidget(widget);
    }
  }
}
