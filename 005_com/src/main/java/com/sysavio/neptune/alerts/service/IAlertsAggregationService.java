/*
 * Declares an alert aggregation contract with a start hook that may throw, a summary, and get and
 * set access to the alert list.
 */
package com.sysavio.neptune.alerts.service;

import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.alerts.entity.AlertsSummary;

import java.util.List;

public interface IAlertsAggregationService {
    public static final String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.alerts.service.IAlertAggregationService";

    void start() throws Exception;

    AlertsSummary getSummary();

    List<Alert> getAlerts();

    void setAlerts(List<Alert> alerts);
}
