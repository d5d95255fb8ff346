package com.ericsson.cms.epgmgmt.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/images")
public interface IEPGImageService
{
    /**
     * Get the image with the given ID.
     *
     * @param id
     *            the id
     * @param request
     *            the request
     * @return the image
     */
    @GET
    @Path("{id}")
    Response getImage(@PathParam("id") String id, @Context HttpServletRequest request);

    /**
     * Query the meta information of the image specified by the query parameters.
     *
     * @param request
     *            the request
     * @param providerId
     *            the provider_id
     * @param entityId
     *            the entity_Id
     * @param entityType
     *            the entityType
     * @param accept
     *            the Accept header
     * @return the query result
     */
    @Path("/actions/query_meta_info")
    @GET
    @Produces({ EPGWebServicesApplication.JSON_MIMETYPE, EPGWebServicesApplication.XML_MIMETYPE })
    Response queryImage(@QueryParam("provider_id") String providerId, @QueryParam("entity_id") String entityId,
            @QueryParam("entity_type") String entityType, @HeaderParam("Accept") String accept,
            @Context HttpServletRequest request);
}
