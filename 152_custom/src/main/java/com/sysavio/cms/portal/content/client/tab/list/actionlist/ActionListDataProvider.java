package com.sysavio.cms.portal.content.client.tab.list.actionlist;

import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a title list's action box: the title actions the components offer (through the
 * service loader), after a blank entry when asked.
 */
public class ActionListDataProvider<T extends ITitleService>
{
    private final Class<T> serviceType;

    private final ServiceLoader serviceLoader;

    private final boolean blankEntry;

    /**
     * @param readOnly whether the list is read-only (only viewing actions)
     * @param blankEntry whether the box starts with a blank entry (no action)
     * @param multiSelect whether the actions run on several titles
     */
    public ActionListDataProvider(Class<T> serviceType, ServiceLoader serviceLoader, boolean readOnly,
            boolean blankEntry, boolean multiSelect)
    {
        this.serviceType = serviceType;
        this.serviceLoader = serviceLoader;
        this.blankEntry = blankEntry;
    }

    /**
     * @return the entries, each service also put in the map under its class name
     */
    public List<UiServiceItem> getItems(ServiceMap serviceMap)
    {
        List<UiServiceItem> items = new ArrayList<UiServiceItem>();
        if (blankEntry)
        {
            items.add(new UiServiceItem("", ""));
        }
        for (T service : serviceLoader.listServices(serviceType))
        {
            String className = service.getClass().getName();
            serviceMap.put(className, service.getClass());
            items.add(new UiServiceItem(service.getName(), className));
        }
        return items;
    }
}
