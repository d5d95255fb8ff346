/*
 * GWT entry point of the CMS screens page. onModuleLoad fetches the user's permissions and only
 * then starts: the four components are registered as the application, each builds its menu tabs
 * and home portlets for those roles, and addEntry gives every menu entry a history token. From
 * then on history changes drive onValueChange, which picks the widget shown in the content panel,
 * and fireCurrentHistoryState makes the token in the URL at load time show at once.
 */
package com.ericsson.cms.screens.client;

import com.ericsson.cms.categorymgmt.client.CategoryComponent;
import com.ericsson.cms.me.client.MetadataEnhancementComponent;
import com.ericsson.cms.me.client.model.DeconflictMode;
import com.ericsson.cms.me.client.view.metadatadeconflict.MetadataDeconflictCallback;
import com.ericsson.cms.me.client.view.metadatadeconflict.MetadataDeconflictWidget;
import com.ericsson.cms.scheduling.ui.client.SchedulerComponent;
import com.ericsson.cms.tools.ui.client.ToolsComponent;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host of the category, metadata enhancement, scheduler and tools components (host page
 * cmsscreens.html, which the portal opens in a frame with the entry's token, e.g.
 * #CategoryManager.View, #Content.Enhancement, #Scheduler.Schedules). It asks the toolkit's security
 * service for the signed-in user's permissions, lets each component build its menu for them and shows the entry the history token names:
 * the longest entry path the token starts with, the rest being the entry's anchor. The home page shows
 * the components' portlets; #MetadataDeconflict.&lt;request key&gt; shows the conflict resolution of
 * an enhancement request.
 */
public class CmsScreens implements EntryPoint, ValueChangeHandler<String> {

	/**
	 * Token prefix of the conflict screen; whatever follows it is passed on as the request key.
	 */
	private static final String DECONFLICT = "MetadataDeconflict.";

	private final INeptuneSecurityServiceAsync userService = GWT.create(INeptuneSecurityService.class);

	/**
	 * Menu entries by their dotted history token, such as Scheduler.Schedules; filled by addEntry
	 * and read by onValueChange.
	 */
	private final Map<String, WidgetMenuItem> entries = new HashMap<String, WidgetMenuItem>();

	/**
	 * The one panel whose widget every token change replaces.
	 */
	private final SimplePanel content = new SimplePanel();

	/**
	 * Holds the portlets of all components; shown for an empty or unmatched token.
	 */
	private final FlowPanel home = new FlowPanel();

	public void onModuleLoad() {
		// Nothing is built until the permissions arrive, since every menu and portlet depends on
		// them; after a failure only the alert is shown.
		userService.getUserPermissions(new NeptuneAsyncCallback<List<String>>() {
			public void onNeptuneSuccess(List<String> roles) {
				// The permission names serve as the roles the components check, such as
				// Scheduler_View.
				start(new NeptuneSecurity(null, roles));
			}

			public void onNeptuneFailure(Throwable caught) {
				Window.alert("Cannot read the user's roles: " + caught.getMessage());
			}
		});
	}

	private void start(NeptuneSecurity security) {
		List<Component> components = new ArrayList<Component>();
		components.add(new CategoryComponent());
		components.add(new MetadataEnhancementComponent());
		components.add(new SchedulerComponent());
		components.add(new ToolsComponent());
		NeptuneApplication application = new NeptuneApplication(security, components);
		// Made the global application before the components are used, since code such as the
		// schedule rights check looks services up through NeptuneApplication.getApplication().
		NeptuneApplication.setApplication(application);
		MenuBarWidget menu = new MenuBarWidget();
		for (Component component : components) {
			// Each component gets the application's service loader; the other init arguments are
			// null here.
			component.init(null, null, application.getServiceLoader(), null);
			for (MenuItemBase tab : component.listTabs(security)) {
				addEntry(menu, tab, "");
			}
			for (PortletFactory portlet : component.listPortlets(security)) {
				home.add(portlet.getInstance());
			}
		}
		RootPanel.get().add(menu);
		RootPanel.get().add(content);
		// The handler is added before the current state is fired, so the token the page was opened
		// with is handled too.
		History.addValueChangeHandler(this);
		History.fireCurrentHistoryState();
	}

	private void addEntry(MenuBarWidget bar, MenuItemBase item, String parent) {
		// Tokens join names with dots along the menu path: entry Schedules inside group Scheduler
		// gives Scheduler.Schedules.
		final String token = parent.length() == 0 ? item.getName() : parent + "." + item.getName();
		// Groups become submenus and get no token of their own; only widget entries go into
		// entries, and items of any other type are skipped.
		if (item instanceof GroupMenuItem) {
			MenuBarWidget sub = new MenuBarWidget(true);
			for (MenuItemBase child : ((GroupMenuItem) item).getSubPanels()) {
				addEntry(sub, child, token);
			}
			bar.addItem(item.getDisplayName(), sub);
		} else if (item instanceof WidgetMenuItem) {
			((WidgetMenuItem) item).setHistoryToken(token);
			// A later entry with the same token replaces the earlier one in the map.
			entries.put(token, (WidgetMenuItem) item);
			bar.addItem(item.getDisplayName(), new Command() {
				public void execute() {
					// A click only changes the history token; onValueChange then shows the widget,
					// so a click and a typed URL take the same path.
					History.newItem(token);
				}
			});
		}
	}

	public void onValueChange(ValueChangeEvent<String> event) {
		// A null value counts as the empty token, which leads to the home page.
		String token = event.getValue() == null ? "" : event.getValue();
		// Checked before the menu entries: MetadataDeconflict.42 opens the conflict screen for key
		// 42 in SAVE mode.
		if (token.startsWith(DECONFLICT)) {
			content.setWidget(new MetadataDeconflictWidget(token.substring(DECONFLICT.length()), new Deconflict(),
					DeconflictMode.SAVE));
			return;
		}
		String path = null;
		// The longest entry equal to the token or followed by a dot wins: with entries X and X.Y,
		// token X.Y.z picks X.Y, and the dot test keeps X.Yz from matching X.Y.
		for (String entry : entries.keySet()) {
			if ((token.equals(entry) || token.startsWith(entry + ".")) && (path == null || entry.length() > path.length())) {
				path = entry;
			}
		}
		if (path == null) {
			content.setWidget(home);
			return;
		}
		WidgetMenuItem item = entries.get(path);
		// The factory's getInstance is called on every token change, so coming back to an entry
		// builds its widget again.
		content.setWidget(item.getWidgetFactory().getInstance());
		if (item.getAnchorChangeListener() != null) {
			// The anchor is what follows the path and its dot, so Scheduler.Schedules.7 gives 7;
			// it is null when the token is exactly the path.
			item.getAnchorChangeListener().anchorChanged(token.length() > path.length() ? token.substring(path.length() + 1) : null);
		}
	}

	/** The conflict screen opened on its own: saving goes back to the home page. */
	private final class Deconflict implements MetadataDeconflictCallback {
		/**
		 * Every way out of the conflict screen sets the empty token, which onValueChange turns
		 * into the home page.
		 */
		public void saveWithEnhancement() {
			History.newItem("");
		}

		public void saveWithoutEnhancement() {
			History.newItem("");
		}

		public void cancelSave() {
			History.newItem("");
		}

		public void normalizeAndPreviewTitle() {
		}

		/**
		 * The conflict screen may use the browser window's whole client area.
		 */
		public int getFrameRestrictedWidth() {
			return Window.getClientWidth();
		}

		public int getFrameRestrictedHeight() {
			return Window.getClientHeight();
		}

		/**
		 * Every message goes to a browser alert whatever its error flag, and clearMessage has
		 * nothing to clear.
		 */
		public void showMessage(String message, boolean error) {
			Window.alert(message);
		}

		public void clearMessage() {
		}
	}
}
