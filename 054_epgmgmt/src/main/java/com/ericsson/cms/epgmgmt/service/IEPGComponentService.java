package com.ericsson.cms.epgmgmt.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * ETV Component Interface
 *
 */
@Path("/components")
public interface IEPGComponentService
{

    /**
     * Listing available plugins steps
     *
     * @param request
     *            http of the client
     * @param uriInfo
     *            uri info
     * @return the HTTP response
     */
    @GET
    @Path("/epg/component")
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    Response getComponents(@Context HttpServletRequest request, @Context UriInfo uriInfo);

}
