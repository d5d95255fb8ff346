/*
 * Holds the header and property key strings that the Camel routes share, and static readers for an
 * exchange's incoming message. The partner and task id readers return -1 when their header is
 * absent. getRouteId builds a route name from a task's type and id. The private constructor keeps
 * the class from being instantiated.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Task;

import org.apache.camel.Exchange;

public final class RouteBuilderUtils {
    public static final String PARTNER_ID = "PARTNER_ID";

    public static final String TASK_ID = "TASK_ID";

    public static final String ONE_TIME_ROUTE_PREFIX = "ONETIME_";

    public static final String EXCHANGE_JOB_PROPERTY = "EXCHANGE_JOB_PROPERTY";

    public static final String EXCHANGE_PLUGIN_PROPERTY_STAGEDTABLE_LOADED = "EXCHANGE_STAGETABLE_LOADED";

    public static final String EXCHANGE_CAMEL_ENDPOINT_PROPERTY = "CAMEL_ENDPOINT";

    public static final String EXCHANGE_PLUGIN_ANALYSE_DATA_RESULT_PROPERTY = "PLUGIN_ANALYSE_DATA_RESULT";

    public static final String EXCHANGE_PLUGIN_PROPERTY_VALUES_PROPERTY = "PLUGIN_PROPERTY_VALUE";

    public static final String EXCHANGE_PLUGIN_BEAN_INSTANCE_KEY = "EXCHANGE_PLUGIN_BEAN_INSTANCE";

    public static final String EXCHANGE_PLUGIN_EXT_PROPERTIES_KEY = "PLUGIN_EXTENTION_PROPERTS";

    public static final String IGNORE_DAYS_WHEN_BATCH_INGEST_KEY = "IGNORE_DAYS_WHEN_BATCH_INGEST";

    // Header telling whether ETV is exported.
    public static final String IS_ETV = "IS_ETV";

    public static final String IS_EXPORT_ETV = "IS_EXPORT_ETV";

    public static final String TASK_FORMAT_GLF = "GLF";

    public static final String PLUGIN_PATH = "PLUGIN_PATH";

    /**
     * Camel converts the header to Long; if the header is absent, the default -1 comes back, so
     * callers see -1 rather than null.
     */
    public static long getPartnerId(Exchange exchange) {
        return exchange.getIn().getHeader(PARTNER_ID, Long.valueOf(-1L), Long.class).longValue();
    }

    public static long getTaskId(Exchange exchange) {
        return exchange.getIn().getHeader(TASK_ID, Long.valueOf(-1L), Long.class).longValue();
    }

    /**
     * The type's text and the id are joined by an underscore, so a task with id 7 gets the type
     * text followed by "_7".
     */
    public static String getRouteId(Task task) {
        return task.getType().toString() + "_" + task.getId();
    }

    /**
     * A missing header yields false; a header holding a non-Boolean value fails the cast with
     * ClassCastException.
     */
    public static Boolean isETVExported(Exchange exchange) {
        return (Boolean) exchange.getIn().getHeader(IS_ETV, Boolean.valueOf(false));
    }

    private RouteBuilderUtils() {
    }
}
