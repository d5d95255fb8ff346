/*
 * Local EJB contract for persisted RouteStatus records keyed by a String route id; every method
 * declares throws Exception, so callers must handle any checked failure.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.RouteStatus;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IRouteStatusManager {

    public boolean createRoute(RouteStatus route) throws Exception;

    public void updateRoute(RouteStatus route) throws Exception;

    public boolean removeRouteById(String routeId) throws Exception;

    public RouteStatus getRouteStatusDetailsById(String routeId) throws Exception;

    public List<RouteStatus> getRoutesStatus() throws Exception;

    public boolean isRouteCanBeExecutedNow(String routeId, int gMTOffset) throws Exception;

    public long getLastRunStartTimeInMillis(String routeId) throws Exception;

    /**
     * Both createOrUpdate methods take the route id plus a routeType string and report the outcome
     * as a boolean.
     */
    public boolean createOrUpdateRouteStatusToRunning(String routeId, String routeType) throws Exception;
    
    public boolean createOrUpdateRouteStatusToStopped(String routeId, String routeType) throws Exception;

}
