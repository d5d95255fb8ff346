package com.sysavio.cms.portal.content.server;

import com.sysavio.neptune.util.InjectionUtil;

/** The program's beans for the portal's server classes, by bean name (cms/&lt;name&gt;/local). */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static Object getService(String beanName, Class<?> type) {
        return InjectionUtil.injectInstance("cms/" + beanName + "/local", type);
    }
}
