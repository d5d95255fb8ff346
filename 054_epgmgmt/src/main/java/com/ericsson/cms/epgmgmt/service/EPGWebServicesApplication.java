/*
 * Defines the JAX-RS application root for the EPG manager, with shared constants for the URI
 * prefix, permission role names and media types that the service interfaces use in their
 * annotations.
 */
package com.ericsson.cms.epgmgmt.service;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class EPGWebServicesApplication extends Application
{

    public static final String URI_PREFIX ="/epgmanager";

    public static final String PERMISSION_EPGMANAGER_VIEW  = "EPGManager_View";

    public static final String PERMISSION_EPGMANAGER_CREATE = "EPGManager_Create";

    public static final String PERMISSION_EPGMANAGER_DELETE = "EPGManager_Delete";

    public static final String PERMISSION_EPGMANAGER_MODIFY = "EPGManager_Modify";

    public static final String PERMISSION_EPGMANAGER_EXECUTE_TASK = "EPGManager_ExecuteTask";

    public static final String XML_MIMETYPE = "application/xml";

    public static final String JSON_MIMETYPE = "application/json";

    /**
     * The shown class never adds to this set, so getClasses returns an empty set.
     */
    private final Set<Class<?>> classes = new HashSet<Class<?>>();

    /**
     * Static, so every instance of the application returns the same singleton set.
     */
    private static Set<Object> singletons = new HashSet<Object>();

    @Override
    public Set<Class<?>> getClasses() {
        return classes;
    }

    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }

    /**
     * Replaces the static set for all instances, not only this one.
     */
    public void setSingletons(final Set<Object> singleton) {
        singletons = singleton;
    }

}
