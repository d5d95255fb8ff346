/*
 * Declares the JAX-RS contract for normalization rule groups under /rulesets/normalizations:
 * listing every group, reading one by UUID, and bulk-importing groups. Reads reply in JSON or XML
 * according to the Accept header that is passed in.
 */
package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/rulesets")
public interface INormalizationService {

	@GET
	@Path("/normalizations/")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@RolesAllowed("EPGManager_View")
	Response getAllNormalizationGroups(@Context HttpServletRequest requestContext, @HeaderParam("Accept") String accept);

	@GET
	@Path("/normalizations/{uuid}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@RolesAllowed("EPGManager_View")
	Response getAllNormalizationGroupById(@Context HttpServletRequest requestContext, @PathParam("uuid") String groupUuid, @HeaderParam("Accept") String accept);

	/**
	 * The body arrives as an unparsed String, and the Content-Type header is passed alongside so
	 * the implementation can choose between a JSON and an XML parser itself.
	 */
	@PUT
	@Path("/normalizations/actions/bulk_update")
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@RolesAllowed({ "EPGManager_View", "EPGManager_Create" })
	Response importNormalizationRule(@Context HttpServletRequest requestContext, String textContent, @HeaderParam("Content-Type") String contentType);
}
