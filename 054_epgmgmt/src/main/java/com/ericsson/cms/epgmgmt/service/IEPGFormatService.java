package com.ericsson.cms.epgmgmt.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/epgformats")
public interface IEPGFormatService
{

    /**
     * Get a list of supported epgformats.
     *
     * @param request
     *            the servlet request
     * @return the list of epgformats
     *
     */
    @GET
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    Response getEpgFormats(@Context HttpServletRequest request);

    /**
     * Get an epgformat as defined by its ID.
     *
     * @param formatId
     *            the format ID
     * @return the epgformat
     *
     */
    @GET
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @Path("{format_id}")
    Response getEpgFormat(@PathParam("format_id") String formatId);

}
