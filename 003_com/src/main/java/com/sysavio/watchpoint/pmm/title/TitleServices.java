package com.sysavio.watchpoint.pmm.title;

import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The title services that TitleActivator registers in the service registry when it starts, as the beans
 * and screens that hand calls on to them find them.
 */
public final class TitleServices {

    private TitleServices() {
    }

    /**
     * @return the registered service of that class
     * @throws IllegalStateException while the title services are not started
     */
    public static <T> T registered(Class<T> clazz, String what) {
        T service = ServiceRegistry.getDefault().lookup(clazz);
        if (service == null) {
            throw new IllegalStateException("The title services are not started: no " + what + " registered");
        }
        return service;
    }
}
