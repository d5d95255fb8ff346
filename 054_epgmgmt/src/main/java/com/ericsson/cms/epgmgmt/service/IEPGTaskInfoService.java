/*
 * Declares one JAX-RS query under /task that returns a task's latest status, selected by the
 * task_id query parameter, as JSON or XML; the Accept header is passed in so the implementation
 * can pick the format.
 */
package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/task")
public interface IEPGTaskInfoService {

	@Path("/actions/query_latest_status")
	@GET
	@RolesAllowed("EPGManager_View")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response getTaskLatestStatus(@Context HttpServletRequest requestContext, @QueryParam("task_id") final String task_id,
			@HeaderParam("Accept") String accept);
}
