package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * The running client application: the signed-in user's security and the services the loaded
 * components offer. The host page (the portal, or a component's own entry point) sets it up once
 * with {@link #setApplication(NeptuneApplication)}; until then an application without user and
 * roles stands in.
 */
public class NeptuneApplication {

    private static NeptuneApplication application;

    private final NeptuneSecurity security;

    private final List<Component> components = new ArrayList<Component>();

    private final ServiceLoader serviceLoader = new ServiceLoader() {
        @Override
        public <E extends Service> List<E> listServices(Class<E> serviceType) {
            List<E> services = new ArrayList<E>();
            for (Component component : components) {
                List<E> offered = component.listServices(serviceType, security);
                if (offered != null) {
                    services.addAll(offered);
                }
            }
            return services;
        }
    };

    public NeptuneApplication(NeptuneSecurity security, List<? extends Component> components) {
        this.security = security;
        if (components != null) {
            this.components.addAll(components);
        }
    }

    public static NeptuneApplication getApplication() {
        if (application == null) {
            application = new NeptuneApplication(new NeptuneSecurity(null, null),
                    Collections.<Component>emptyList());
        }
        return application;
    }

    public static void setApplication(NeptuneApplication app) {
        application = app;
    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    public ServiceLoader getServiceLoader() {
        return serviceLoader;
    }
}
