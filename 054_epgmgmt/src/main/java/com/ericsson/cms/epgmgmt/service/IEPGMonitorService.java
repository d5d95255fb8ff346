package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Reports crawler monitor status as JSON or XML, chosen by the Accept header. It requires the view
 * permission.
 */
@Path("/monitors")
public interface IEPGMonitorService
{

    /**
     * Query the monitor status of the crawler.
     *
     * @param request
     *            the HTTP servlet request
     * @return the query result
     */
    @Path("/crawler")
    @GET
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW })
    @Produces({ EPGWebServicesApplication.JSON_MIMETYPE, EPGWebServicesApplication.XML_MIMETYPE })
    Response crawler(@Context HttpServletRequest request);

}
