/*
 * Declares lookups of an alert summary and an alert list for a given date, plus date-time and date
 * pattern strings.
 */
package com.sysavio.neptune.alerts.service;

import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.alerts.entity.AlertsSummary;

import java.util.Date;
import java.util.List;

public interface IAlertsProvider {
    String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    String dateFormat = "yyyy-MM-dd";

    AlertsSummary getSummary(Date date);

    List<Alert> getAlerts(Date date);
}
