package com.ericsson.cms.epgmgmt.service;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Download-only resource. Because partner_id binds to a long, an absent value is injected as 0 and
 * a non-numeric value fails conversion, which JAX-RS answers with 404.
 */
@Path("/activitylogs")
public interface IEPGTaskActivityLogService {
	/**
	 * Header name shared with implementations so they can read the requested format.
	 */
	public static final String PARAM_ACCEPT = "Accept";

	/**
	 * Downloads the task activity logs matching the given filters.
	 * 
	 * @param serverity
	 *            - filter for severity
	 * @param component
	 *            - filter for component
	 * @param partnerType
	 *            - filter for type
	 * @param partnerId
	 *            - filter for partner
	 * @param startDate
	 *            - The start date for the range of events to retrieve.
	 * @param endDate
	 *            - The end date for the range of events to retrieve.
	 * @return A downloadable response with the query results.
	 */
	@GET
	@Path("/actions/download")
	@RolesAllowed("EPGManager_View")
	@Produces("application/octet-stream")
	public Response downloadData(@Context final HttpServletRequest requestContext,@QueryParam("serverity") final String serverity,
			@QueryParam("component") final String component, @QueryParam("partner_type") final String partnerType,
			@QueryParam("partner_id") final long partnerId, @QueryParam("start_date") final String startDate,
			@QueryParam("end_date") final String endDate);
}
