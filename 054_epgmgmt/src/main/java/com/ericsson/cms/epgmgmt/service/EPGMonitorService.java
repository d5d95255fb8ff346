/*
 * Answers the crawler request with HTTP 200 and the same fixed XML status element on every call;
 * the request argument is never read.
 */
package com.ericsson.cms.epgmgmt.service;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * <EPG Monitor Service class, Restful Web Service class>
 */
public class EPGMonitorService implements IEPGMonitorService {

    @Override
    public Response crawler(HttpServletRequest rsRequest) {
        StringBuilder sb = new StringBuilder();
        sb.append("<status> Not Implemented Yet.");
        sb.append("</status>");

        Response.ResponseBuilder builder2;
        String status = sb.toString();
        // Both appended parts form one closed status element.
        builder2 = Response.ok(status, MediaType.APPLICATION_XML_TYPE);

        return builder2.build();
    }

}
