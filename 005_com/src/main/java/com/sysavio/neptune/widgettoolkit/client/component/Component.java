package com.sysavio.neptune.widgettoolkit.client.component;

import java.util.List;
import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * A GWT component hosted by the portal page: it names itself, gives the tabs of the menu, the
 * portlets of the home page and the client services it offers to the other components, each for
 * the signed-in user.
 */
public interface Component {

    /**
     * Called once, before any other method.
     */
    void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader,
            Map<String, String> info);

    String getName();

    String getDisplayName();

    List<MenuItemBase> listTabs(NeptuneSecurity security);

    List<PortletFactory> listPortlets(NeptuneSecurity security);

    <E extends Service> List<E> listServices(Class<E> serviceType, NeptuneSecurity security);
}
