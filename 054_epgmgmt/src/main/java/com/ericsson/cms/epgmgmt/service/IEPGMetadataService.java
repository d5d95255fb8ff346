package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * These methods return entities rather than Response, so the JAX-RS provider marshals them as XML.
 * The literal path /epgformats/all is chosen over /epgformats/{id}, so the id "all" always reaches
 * the list method.
 */
@Path("/epgmetadata")
public interface IEPGMetadataService
{

    /**
     * Get all supported EPG formats detail.
     *
     * @return the list of epgformats
     *
     */
    @GET
    @Path("/epgformats/all")
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW })
    List<EpgFormat> getAllSupportedEpgFormatDetials();

    /**
     * Get an activated epgformat detail as defined by its formatName and serviceType.
     * 
     * @param formatName
     *            the format name
     * @param serviceType
     *            the service type
     * @return the epgformat detail
     * 
     */
    @GET
    @Path("/epgformats")
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW })
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    EpgFormat getActivatedEpgFormatDetailbyName(@QueryParam("name") String formatName,
            @QueryParam("type") String serviceType);

    /**
     * Get an epgformat detail as defined by its ID.
     *
     * @param formatId
     *            the format ID
     * @return the epgformat detail
     *
     */
    @GET
    @Path("/epgformats/{id}")
    @RolesAllowed({ EPGWebServicesApplication.PERMISSION_EPGMANAGER_VIEW })
    @Produces(EPGWebServicesApplication.XML_MIMETYPE)
    EpgFormat getEpgFormatDetails(@PathParam("id") String formatId);
}
