/*
 * Holds the header and exchange-property key names shared by route building, and derives route ids
 * and header values from tasks and exchanges. Route ids join the task type and id, and enhance
 * routes insert an extra marker, so a task's main and enhance routes get distinct ids.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Task;

import org.apache.camel.Exchange;

public final class RouteBuilderUtils {

    /**
     * Only static members; no instances.
     */
    private RouteBuilderUtils() {
    }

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
    public static final String IS_ETV = "IS_ETV";
    public static final String IS_EXPORT_ETV = "IS_EXPORT_ETV";
    public static final String TASK_FORMAT_GLF = "GLF";
    public static final String PLUGIN_PATH = "PLUGIN_PATH";
    public static final String  ENHANCE_METADATADATA_FILE = "ENHANCE_METADATADATA_FILE";
    public static final String  ENHANCE_QUERY_CONDITIONS = "ENHANCE_QUERY_CONDITIONS";

    public static long getPartnerId(final Exchange exchange) {
        // A missing header yields -1; a present one is converted to Long by Camel's type
        // conversion.
        return exchange.getIn().getHeader(PARTNER_ID, -1l, Long.class);
    }

    public static long getTaskId(final Exchange exchange) {
        return exchange.getIn().getHeader(TASK_ID, -1l, Long.class);
    }

    public static String getRouteId(final Task task) {
        // For a type whose toString is X and an id of 7 this gives X_7; removal looks routes up by
        // this exact string.
        return task.getType().toString() + "_" + task.getId();
    }

    public static String getEnhanceRouteId(final Task task) {
        // For the same task this gives X_ENHANCE_7, which never equals its main route id X_7.
        return task.getType().toString() + "_ENHANCE_" + task.getId();
    }

    public static Boolean isETVExported(final Exchange exchange) {
        // A missing header defaults to false; a header holding a non-Boolean value makes the cast
        // throw ClassCastException.
        return (Boolean) exchange.getIn().getHeader(IS_ETV, false);
    }
}
