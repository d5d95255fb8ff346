/*
 * Keeps the event registry, event sink, service loader and info map that a component receives in
 * init, and hands them to subclasses through protected getters. Until init runs, those getters
 * return null, except getInfo, which returns an empty map.
 */
package com.sysavio.neptune.widgettoolkit.client.component;

import java.util.HashMap;
import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;

/**
 * Base of the components: keeps what the portal hands over in {@link #init}.
 */
public abstract class ComponentBase implements Component {

    private EventListenerRegistry eventListenerRegistry;

    private EventSink eventSink;

    private ServiceLoader serviceLoader;

    private Map<String, String> info = new HashMap<String, String>();

    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader,
            Map<String, String> info) {
        this.eventListenerRegistry = eventListenerRegistry;
        this.eventSink = eventSink;
        this.serviceLoader = serviceLoader;
        // A null info keeps the empty map, so getInfo never returns null. A non-null map is stored
        // itself rather than copied, so the caller's later changes show through.
        if (info != null) {
            this.info = info;
        }
    }

    protected EventListenerRegistry getEventListenerRegistry() {
        return eventListenerRegistry;
    }

    protected EventSink getEventSink() {
        return eventSink;
    }

    protected ServiceLoader getServiceLoader() {
        return serviceLoader;
    }

    protected Map<String, String> getInfo() {
        return info;
    }
}
