package com.ericsson.cms.epgmgmt.filter;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * A search criteria object holding severity, component and date range
 * filtering properties for log entries.
 * </p>
 */

public class AlarmActivityLogCriteria implements Serializable {

    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 1924530000754906732L;

    /**
     * <p>
     * Holds the severity.
     * </p>
     */

    private PluginLogSeverity severity;
    /**
     * <p>
     * Holds the component.
     * </p>
     */

    private PluginLogComponent component;
    /**
     * <p>
     * Holds the StartDate.
     * </p>
     */

    private Date startDate;
    /**
     * <p>
     * Holds the EndDate.
     * </p>
     */

    private Date endDate;

    /**
     * <p>
     * Creates an instance of <code>AlarmActivityLogCriteria</code>.
     * </p>
     */
    public AlarmActivityLogCriteria() {
        // do nothing.
    }

    /**
     * <p>
     * Creates an instance of <code>AlarmActivityLogCriteria</code> with specified values.
     * </p>
     * 
     * @param type
     *            the type; not used
     * @param severity
     *            the severity of the log
     * @param component
     *            the component of the log
     * @param startDate
     *            the start date of the log
     * @param endDate
     *            the end date of the log
     */
    public AlarmActivityLogCriteria(String type, PluginLogSeverity severity, PluginLogComponent component, Date startDate, Date endDate) {
        // The type argument is accepted but never stored, so it has no effect on filtering.
        this.severity = severity;
        this.component = component;
        // The dates are stored by reference; changing the caller's Date objects later changes this
        // criteria.
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * <p>
     * Gets the severity of the log.
     * </p>
     * 
     * @return Returns the severity.
     */
    public PluginLogSeverity getSeverity() {
        // A null value here means no severity was set.
        return severity;
    }

    /**
     * <p>
     * Sets the severity of the log.
     * </p>
     * 
     * @param severity
     *            The severity to set.
     */
    public void setSeverity(PluginLogSeverity severity) {
        this.severity = severity;
    }

    /**
     * <p>
     * Gets the component of the log.
     * </p>
     * 
     * @return Returns the component.
     */
    public PluginLogComponent getComponent() {
        return component;
    }

    /**
     * <p>
     * Sets the component of the log.
     * </p>
     * 
     * @param component
     *            The component to set.
     */
    public void setComponent(PluginLogComponent component) {
        this.component = component;
    }

    /**
     * <p>
     * Gets the start date of the log.
     * </p>
     * 
     * @return Returns the start date.
     */
    public Date getStartDate() {
        // A null value here means no start date was set; nothing checks that it comes before the
        // end date.
        return startDate;
    }

    /**
     * <p>
     * Sets the start date of the log.
     * </p>
     * 
     * @param startDate
     *            The start date to set.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * <p>
     * Gets the end date of the log.
     * </p>
     * 
     * @return Returns the end date.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * <p>
     * Sets the end date of the log.
     * </p>
     * 
     * @param endDate
     *            The end date to set.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

}
