/*
 * Hands a CIS request to the CIS manager and writes the manager's reply straight into the servlet
 * response. The request text comes from the request's toString(), which for a
 * ServletRequestWrapper is the body with its SOAP envelope already removed.
 */
package com.ericsson.cms.services.CIS;

import com.ericsson.cms.cis.core.ICISManager;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@SuppressWarnings("UnstableApiUsage")
public class CISService implements ICISService {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISService.class.getName()));

    /**
     * See {@link ICISService#processMessage(HttpServletRequest, HttpServletResponse, String)}
     */
    @Override
    public Response processMessage(HttpServletRequest servletRequest,
                                   HttpServletResponse servletResponse,
                                   String siteId) {
        String xmlMsg = servletRequest.toString();
        logger.debug("Processing CIS Request for site ID = " + siteId);
        logger.debug(xmlMsg);
        String cisRespMsg;
        try {
            // The manager is looked up on every call. A NumberFormatException anywhere in this
            // block, including one from processRequest, is reported as an invalid site ID, and
            // parseInt also throws it for a null siteId.
            ICISManager cisManager = InjectionUtil.injectInstance("cms/CISManager/local", ICISManager.class);
            cisRespMsg = cisManager.processRequest(Integer.parseInt(siteId), xmlMsg);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Invalid SiteId [" + siteId + "] in URL.");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The reply goes to the response writer, not to the returned Response, which carries only
        // status 200 and no entity.
        try (PrintWriter out = servletResponse.getWriter()){
            out.println(cisRespMsg);
        } catch (IOException ie) {
            logger.error(ie.getMessage(), ie);
            throw new RuntimeException(ie);
        }

        //build response
        Response.ResponseBuilder responseBuilder = Response.status(Response.Status.OK);

        return responseBuilder.build();
    }

}
