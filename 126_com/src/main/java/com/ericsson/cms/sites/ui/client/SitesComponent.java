/*
 * Plugs the sites module into the Neptune application: after init stores the component's info map,
 * it offers a distribution portlet and a Sites menu tab to users holding Sites_View, and supplies
 * three scheduler clients when asked for IUISchedulerClient services. The stored info map is
 * passed into the portlet and the view widget factory, so init must run before listPortlets or
 * listTabs.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.ericsson.cms.sites.ui.client.portlet.DistributionPortlet;
import com.google.gwt.core.client.GWT;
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
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SitesComponent extends ComponentBase {
	private Map<String, String> info;

	@Override
	public void init(EventListenerRegistry eventListenerRegistry,
			EventSink eventSink, ServiceLoader serviceLoader,
			Map<String, String> info) {

		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		this.info = info;
	}

	@Override
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		// A user without Sites_View gets null rather than an empty list.
		if (!security.isUserInRole(Permissions.VIEW)) {
			return null;
		}
		List<PortletFactory> portlets = new ArrayList<PortletFactory>();
		if (security.isUserInRole(Permissions.VIEW)) {
			Portlet distPortlet = new DistributionPortlet(security, info);
			// The factory wraps one already-built portlet, so every getInstance call hands back
			// that same instance.
			portlets.add(new SitePortletFactory(distPortlet, this));
		}
		return portlets;
	}

	@Override
	public <E extends Service> List<E> listServices(Class<E> clazz,
			NeptuneSecurity security) {
		List<E> services = new ArrayList<E>();
		// Only a request for exactly the IUISchedulerClient class is served; any other class gets
		// an empty list. The casts are needed because the generic E cannot be matched to
		// IUISchedulerClient at compile time.
		if (clazz.equals(IUISchedulerClient.class)) {
			((List<IUISchedulerClient>) services).add(new SitesUISchedulerClient(security));
			((List<IUISchedulerClient>) services).add(new SiteTimerUISchedulerClient(security));
			((List<IUISchedulerClient>) services).add(new DistScheduleUISchedulerClient(security));

		}
		return services;
	}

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

		@Override
		public Component getComponent() {
			return sitesComponent;
		}
	}

	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

		List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
		// The Sites group is always added, even when the user lacks Sites_View and its child list
		// stays empty.
		GroupMenuItem rootMenuItem = new GroupMenuItem("Sites", childMenuItems);
		tabs.add(rootMenuItem);

		if (security.isUserInRole(Permissions.VIEW)) {
			SitesViewWidgetFactory factory = new SitesViewWidgetFactory(info);
			// The view item is keyed by Anchors.JOBS_PARAM_VIEW and listens for anchor changes
			// through the factory's listener.
			WidgetMenuItem viewMenuItem = new WidgetMenuItem(Anchors.JOBS_PARAM_VIEW, factory,
					factory.getAnchorChangeListener());
			childMenuItems.add(viewMenuItem);
		}

		return tabs;
	}

	@Override
	public String getName() {
		return "SITES";
	}

	/**
	 * Created by a field initializer at construction, so the display name does not depend on init
	 * having run.
	 */
	private SitesConstants constants = GWT.create(SitesConstants.class);
	
	@Override
	public String getDisplayName() {    
		return constants.componentDisplayName();
	}

}
