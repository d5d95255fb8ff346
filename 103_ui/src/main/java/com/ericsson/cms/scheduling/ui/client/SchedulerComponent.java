/*
 * Supplies the host page with one Scheduler tab group; the Schedules entry in it exists only for
 * users with Scheduler_View, and no portlets or services are offered.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * The scheduler's screen component: a "Scheduler" tab whose "Schedules" entry shows the schedules list
 * to users with Scheduler_View.
 */
public class SchedulerComponent extends ComponentBase {

	public String getName() {
		return "SchedulerComponent";
	}

	public String getDisplayName() {
		return "Scheduler";
	}

	public List<MenuItemBase> listTabs(final NeptuneSecurity security) {
		List<MenuItemBase> entries = new ArrayList<MenuItemBase>();
		// The group is made with the entries list before that list is filled, so a user without
		// Scheduler_View still gets the Scheduler group, just empty.
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
		tabs.add(new GroupMenuItem("Scheduler", getDisplayName(), entries));
		if (security.isUserInRole("Scheduler_View")) {
			entries.add(new WidgetMenuItem("Schedules", "Schedules", new WidgetFactory() {
				// A new list widget is made each time the entry is shown, and release does nothing
				// with the old one.
				public Widget getInstance() {
					return new SchedulesListWidget(security);
				}

				public void release(Widget widget) {
				}
			}));
		}
		return tabs;
	}

	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		return new ArrayList<PortletFactory>();
	}

	/**
	 * Empty for every service type, so this component offers no IUISchedulerClient to the schedule
	 * rights check.
	 */
	public <E extends Service> List<E> listServices(Class<E> serviceType, NeptuneSecurity security) {
		return new ArrayList<E>();
	}
}
