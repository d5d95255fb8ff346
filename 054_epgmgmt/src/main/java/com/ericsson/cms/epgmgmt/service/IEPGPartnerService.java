/*
 * Declares the JAX-RS contract for partner resources under /partners: listing partners with an
 * optional type filter, reading, deleting and updating one partner by id, and importing either one
 * PartnerVO or a PartnerList in bulk. Each method receives the servlet request, and the write
 * methods also receive the raw Accept header so the implementing class can choose the reply
 * format. Access is checked per method by role.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.PartnerList;
import com.ericsson.cms.epgmgmt.data.PartnerVO;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * IEPGTaskService shares this root path and adds its routes below {partner_uuid}/tasks.
 */
@Path("/partners")
public interface IEPGPartnerService {
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public Response getPartners(@Context final HttpServletRequest requestContext, @QueryParam("type") final String type);

	@PUT
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed({ "EPGManager_View", "EPGManager_Create" })
	public Response importPartner(@Context final HttpServletRequest requestContext, final PartnerVO vo, @HeaderParam("Accept") String mediaType);

	@GET
	@Path("{partnerId}")
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public Response getPartner(@Context final HttpServletRequest requestContext, @PathParam("partnerId") final String partnerId);

	@DELETE
	@Path("{partnerId}")
	@RolesAllowed("EPGManager_Delete")
	public Response deletePartner(@Context final HttpServletRequest requestContext, @PathParam("partnerId") final String partnerId);
	
	@PUT
	@Path("{partnerId}")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed({ "EPGManager_View", "EPGManager_Modify" })	
	public Response updatePartner(@Context final HttpServletRequest requestContext, @PathParam("partnerId") final String partnerId, final PartnerVO vo, @HeaderParam("Accept") String mediaType);

	/**
	 * This path has two segments and the {partnerId} template matches only one, so bulk updates
	 * never reach updatePartner.
	 */
	@PUT
	@Path("actions/bulk_update")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed({ "EPGManager_View", "EPGManager_Create" })
	public Response importPartner(@Context final HttpServletRequest requestContext, final PartnerList vo, @HeaderParam("Accept") String mediaType);

}
