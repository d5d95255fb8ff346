/*
 * Records the state of one route's most recent run, keyed by route id, with a required start time,
 * an optional end time and free-text remarks. The two named queries read all statuses ordered by
 * route id, or one status by its id. isRunning and isStopped let callers test the state without
 * handling null themselves.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.RouteStateEnum;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "ROUTE_STATUS")
@NamedQueries({
        // findByRouteId binds the id to the named parameter ROUTEID. Because routeId is the
        // primary key, it matches at most one row.
        @NamedQuery(name = "routeStatus.findAll", query = "SELECT r FROM RouteStatus r order by r.routeId"),
        @NamedQuery(name = "routeStatus.findByRouteId", query = "SELECT r FROM RouteStatus r where r.routeId = :ROUTEID") })
public class RouteStatus extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 134396722466279734L;

    // The route id is the key itself and is not generated, so the caller must set it before the
    // entity is persisted.
    @Id
    @Column(name = "ROUTE_ID", unique = true, nullable = false)
    private String routeId;

    @Enumerated(EnumType.STRING)
    @Column(name = "STATE", nullable = false)
    private RouteStateEnum state;

    // The start time column is required, while the end time column may stay null.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LAST_RUN_START_TIME", nullable = false)
    private Date lastRunStartTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LAST_RUN_END_TIME", nullable = true)
    private Date lastRunEndTime;

    @Column(name = "REMARKS", nullable = true)
    private String remarks;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public RouteStateEnum getState() {
        return state;
    }

    public void setState(RouteStateEnum state) {
        this.state = state;
    }

    public Date getLastRunStartTime() {
        return lastRunStartTime;
    }

    public void setLastRunStartTime(Date lastRunStartTime) {
        this.lastRunStartTime = lastRunStartTime;
    }

    public Date getLastRunEndTime() {
        return lastRunEndTime;
    }

    public void setLastRunEndTime(Date lastRunEndTime) {
        this.lastRunEndTime = lastRunEndTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public String toString() {
        // A null remarks value prints as an empty string through defaultString, whereas a null
        // state or time prints as "null".
        return " Route status for Route - " + routeId + ": State: " + getState() + " Last run: "
                + getLastRunStartTime() + " Last run: " + getLastRunEndTime() + " " + StringUtils.defaultString(getRemarks());
    }

    // The constant is on the left, so a null state gives false instead of throwing. With state
    // null, neither this method nor isStopped returns true.
    public boolean isRunning() {
        return RouteStateEnum.RUNNING.equals(state);
    }

    public boolean isStopped() {
        return RouteStateEnum.STOPPED.equals(state);
    }
}
