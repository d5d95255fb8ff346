/*
 * Declares deprecated, read-only JAX-RS lookups of entity mappings for a numeric partner id,
 * returning the mapping objects directly for XML serialisation instead of wrapping them in a
 * Response.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Deprecated
@Path("/epgrule")
public interface IEntityMappingService {
	@GET
	@Path("/entitymapping/{partnerId}/all")
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public List<EntityMapping> getAllEntityMappings(@PathParam("partnerId") final long partnerId);

	/**
	 * JAX-RS prefers the literal all route, so a table named all is served by getAllEntityMappings
	 * instead. A non-numeric partnerId fails conversion before either method runs.
	 */
	@GET
	@Path("/entitymapping/{partnerId}/{table}")
	@RolesAllowed("EPGManager_View")
	@Produces(MediaType.APPLICATION_XML)
	public List<EntityMapping> getAllEntityMappingsByTable(@PathParam("partnerId") final long partnerId, @PathParam("table") final String table);

	@GET
	@Path("/entitymapping/{partnerId}")
	@RolesAllowed("EPGManager_View")
	@Produces(MediaType.APPLICATION_XML)
	public EntityMapping getEntityMappingsByName(@PathParam("partnerId") final long partnerId, @QueryParam("name") final String name);

}
