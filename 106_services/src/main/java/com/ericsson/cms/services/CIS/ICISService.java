package com.ericsson.cms.services.CIS;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The SCTE 130-4 CIS server of a distribution site: a CIS client posts a SOAP registration or
 * service check request to cis/{siteId}; SoapFilter takes the envelope off and puts it back on.
 */
@Path("cis")
public interface ICISService {

    @POST
    @Path("{siteId}")
    Response processMessage(@Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse,
            @PathParam("siteId") String siteId);
}
