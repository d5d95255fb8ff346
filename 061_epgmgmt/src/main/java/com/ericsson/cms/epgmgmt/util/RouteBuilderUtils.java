package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Task;

import org.apache.camel.Exchange;

/**
 * Common methods for router builder.
 *
 */
public final class RouteBuilderUtils {
    public static final String PARTNER_ID = "PARTNER_ID";
    public static final String TASK_ID = "TASK_ID";
    public static final String ONE_TIME_ROUTE_PREFIX = "ONETIME_";
    public static final String EXCHANGE_JOB_PROPERTY = "EXCHANGE_JOB_PROPERTY";

    /**
     * Get the value of header "PARTNER_ID" from the input exchange.
     * @param exchange The exchange to get the paramater for.
     * @return param The value of the header "PARTNER_ID". If not present, default to -1.
     */
    public static long getPartnerId(final Exchange exchange) {
        // A missing header yields -1, so callers must treat -1 as "no partner" rather than a real
        // id; the cast is needed because getHeader returns Object for the default overload.
        return (Long) exchange.getIn().getHeader(PARTNER_ID, -1L, Long.class);
    }

    /**
     * Get the value of header "TASK_ID" from the input exchange.
     * @param exchange The exchange to get the paramater for.
     * @return param The value of the header "TASK_ID". If not present, default to -1.
     */
    public static long getTaskId(final Exchange exchange) {
        // A missing header yields -1 in the same way as the partner id; a header that cannot be
        // converted to Long is left to the exchange's type converter.
        return (Long) exchange.getIn().getHeader(TASK_ID, -1L, Long.class);
    }

    /**
     * Get route id with the format type_taskid.
     * @param task {@link com.ericsson.cms.epgmgmt.entity.Task}
     * @return route id
     */
    public static String getRouteId(final Task task) {
        // Example: a task of type X with id 7 gives "X_7"; ids are unique per type only through
        // this combination.
        return task.getType().toString() + "_" + task.getId();
    }
}
