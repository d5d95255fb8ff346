/*
 * Declares the JAX-RS contract for tasks nested under a partner, sharing the /partners root with
 * IEPGPartnerService. Both path segments are UUID strings: the partner's selects the owning
 * partner and the task's selects one task within it. Reads and single updates exchange XML,
 * deletion replies in plain text, and a bulk route imports a TaskList for one partner.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.TaskList;
import com.ericsson.cms.epgmgmt.entity.Task;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/partners")
public interface IEPGTaskService {

	@GET
	@Path("{partner_uuid}/tasks")
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public Response getTasks(@Context final HttpServletRequest requestContext, @PathParam("partner_uuid") final String partner_uuid);

	@GET
	@Path("{partner_uuid}/tasks/{task_uuid}")
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed("EPGManager_View")
	public Response getTask(@Context final HttpServletRequest requestContext, @PathParam("partner_uuid") final String partner_uuid,
			@PathParam("task_uuid") final String task_uuid);

	/**
	 * The body binds directly to the Task entity rather than to a separate value object.
	 */
	@PUT
	@Path("{partner_uuid}/tasks/{task_uuid}")
	@Produces(MediaType.APPLICATION_XML)
	@Consumes(MediaType.APPLICATION_XML)
	@RolesAllowed({ "EPGManager_View", "EPGManager_Create" })
	public Response updateTask(@Context final HttpServletRequest requestContext, @PathParam("partner_uuid") final String partner_uuid,
			@PathParam("task_uuid") final String task_uuid, final Task task);

	@DELETE
	@Path("{partner_uuid}/tasks/{task_uuid}")
	@Produces(MediaType.TEXT_PLAIN)
	@RolesAllowed("EPGManager_Delete")
	public Response deleteTask(@Context final HttpServletRequest requestContext, @PathParam("partner_uuid") final String partner_uuid,
			@PathParam("task_uuid") final String task_uuid);

	/**
	 * This literal path spans two segments after tasks, so it never collides with the single-task
	 * {task_uuid} routes. Access here is granted by View or Modify, while updateTask accepts View
	 * or Create.
	 */
	@PUT
	@Path("{partner_uuid}/tasks/actions/bulk_update")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	@RolesAllowed({ "EPGManager_View", "EPGManager_Modify" })
	public Response importTask(@Context final HttpServletRequest requestContext, @PathParam("partner_uuid") final String partner_uuid,
			final TaskList ts);

}
