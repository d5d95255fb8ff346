/*
 * Startup is asynchronous: onModuleLoad only asks for permissions, and start builds the
 * application, the menu and the content panel once an answer or a failure arrives. Menu items fill
 * entries keyed by history token. onValueChange maps each token to the entry with the longest
 * matching path, builds or reuses its widget, swaps it into content and passes the rest of the
 * token on as the anchor.
 */
package com.ericsson.cms.contractmgmt.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ericsson.cms.contractmgmt.client.tab.config.IConfigTabPanel;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.INeptuneSecurityService;
import com.sysavio.neptune.widgettoolkit.client.security.INeptuneSecurityServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;

/**
 * The contract manager's page (module cms_contractmgmt_ui, host page ContractManager.html): reads the
 * signed-in user's permissions, then shows the contract component's menu; the history token names a
 * menu entry by its path ("contract", "configuration.currency") and what follows it is the entry's
 * anchor (e.g. "license.licenseId=5").
 */
public class ContractManagerApplication implements EntryPoint, ValueChangeHandler<String> {

    private final INeptuneSecurityServiceAsync securityService = GWT.create(INeptuneSecurityService.class);
    /**
     * Insertion order follows the menu, so the first key is the fallback for an empty or unknown
     * token.
     */
    private final Map<String, WidgetMenuItem> entries = new LinkedHashMap<String, WidgetMenuItem>();
    /**
     * One widget per path, so each page is fetched from its factory once.
     */
    private final Map<String, Widget> widgets = new LinkedHashMap<String, Widget>();
    private final SimplePanel content = new SimplePanel();

    @Override
    public void onModuleLoad() {
        securityService.getUserPermissions(new NeptuneAsyncCallback<List<String>>() {
            @Override
            public void onNeptuneSuccess(List<String> permissions) {
                start(permissions);
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // A failed lookup starts the page with no permissions rather than leaving it
                // blank.
                start(Collections.<String>emptyList());
            }
        });
    }

    private void start(List<String> permissions) {
        NeptuneSecurity security = new NeptuneSecurity(null, permissions);
        ContractComponent component = new ContractComponent();
        NeptuneApplication.setApplication(new NeptuneApplication(security, Collections.<Component>singletonList(component)));
        MenuBarWidget menu = new MenuBarWidget();
        for (MenuItemBase tab : component.listTabs(security)) {
            addMenuItem(menu, tab, "", true);
        }
        RootPanel.get().add(menu);
        RootPanel.get().add(content);
        // The handler is added after every entry is registered. fireCurrentHistoryState then
        // renders the token the page was opened with, or the first entry if that token matches
        // nothing.
        History.addValueChangeHandler(this);
        History.fireCurrentHistoryState();
    }

    /** The component's own group is the menu bar; a group inside it prefixes its entries' tokens. */
    private void addMenuItem(MenuBarWidget bar, MenuItemBase item, String parentToken, boolean top) {
        // Names are joined with dots: parent "configuration" and child "currency" give
        // "configuration.currency".
        final String token = parentToken.length() == 0 ? item.getName() : parentToken + "." + item.getName();
        if (item instanceof GroupMenuItem) {
            // The top group's children go straight onto the bar with its parent token, here empty,
            // so the component's name never prefixes tokens.
            MenuBarWidget subMenu = top ? bar : new MenuBarWidget(true);
            for (MenuItemBase child : ((GroupMenuItem) item).getSubPanels()) {
                addMenuItem(subMenu, child, top ? parentToken : token, false);
            }
            if (!top) {
                bar.addItem(item.getDisplayName(), subMenu);
            }
            return;
        }
        WidgetMenuItem entry = (WidgetMenuItem) item;
        // A repeated token overwrites the earlier map entry.
        entry.setHistoryToken(token);
        entries.put(token, entry);
        bar.addItem(item.getDisplayName(), new Command() {
            @Override
            public void execute() {
                // History.newItem fires onValueChange, so menu clicks and typed URLs follow one
                // path.
                History.newItem(token);
            }
        });
    }

    @Override
    public void onValueChange(ValueChangeEvent<String> event) {
        String token = event.getValue() == null ? "" : event.getValue();
        String path = null;
        for (String p : entries.keySet()) {
            // A key matches if it equals the token or is followed by a dot in it, so "contractX"
            // matches nothing. Among the matches, the longest key wins.
            if ((token.equals(p) || token.startsWith(p + ".")) && (path == null || p.length() > path.length())) {
                path = p;
            }
        }
        if (path == null) {
            if (entries.isEmpty()) {
                return;
            }
            // An unknown token shows the first entry with no anchor; the browser's token is left
            // as it was.
            path = entries.keySet().iterator().next();
            token = path;
        }
        WidgetMenuItem entry = entries.get(path);
        // This map and Entry's factory both cache, so returning to a page shows the same widget
        // with its state.
        Widget widget = widgets.get(path);
        if (widget == null) {
            widget = entry.getWidgetFactory().getInstance();
            widgets.put(path, widget);
        }
        if (content.getWidget() != widget) {
            // The outgoing config page is deselected before the swap, while the incoming one is
            // selected on every token, even if it is already shown.
            if (content.getWidget() instanceof IConfigTabPanel) {
                ((IConfigTabPanel) content.getWidget()).setSelected(false);
            }
            content.setWidget(widget);
        }
        if (widget instanceof IConfigTabPanel) {
            ((IConfigTabPanel) widget).setSelected(true);
        }
        if (entry.getAnchorChangeListener() != null) {
            // For "license.licenseId=5" with path "license", substring(8) passes "licenseId=5"; an
            // exact match passes null.
            entry.getAnchorChangeListener().anchorChanged(token.length() > path.length() ? token.substring(path.length() + 1) : null);
        }
    }
}
