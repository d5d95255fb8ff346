/*
 * Strips the SOAP envelope from an incoming request, runs the rest of the filter chain on the bare
 * XML, and sends back the buffered reply wrapped in an envelope. Request parsing, chain processing
 * and the first wrapping of the reply all run inside one try, so a failure in any of them is
 * answered with a SOAP fault instead of propagating.
 */
package com.ericsson.cms.services.CIS;

import com.ericsson.cms.services.utils.ServletRequestWrapper;
import com.ericsson.cms.services.utils.ServletResponseWrapper;
import com.ericsson.cms.services.utils.SoapUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

@SuppressWarnings("UnstableApiUsage")
public class SoapFilter implements Filter {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SoapFilter.class.getName()));

    @Override
    public void init(FilterConfig filterConfig)  throws ServletException {
        // Not used
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)  throws IOException {

        ServletResponseWrapper responseWrapper = new ServletResponseWrapper((HttpServletResponse) servletResponse);
        String errMsg = null;

        try {
            // The wrapper parses the body as soon as it is built, inside the try. A malformed
            // envelope therefore becomes a SOAP fault.
            ServletRequestWrapper requestWrapper = new ServletRequestWrapper((HttpServletRequest) servletRequest);
            filterChain.doFilter(requestWrapper, responseWrapper);
            // Building this string calls responseWrapper.toString(), which parses the buffered
            // reply and adds the envelope even when debug logging is off. A reply that is not
            // well-formed XML therefore fails here, inside the try, and becomes a fault.
            logger.debug("Response after processing:  " + responseWrapper.toString());
        } catch (Exception e) {
            logger.error("Processing error", e);
            // An exception with no message falls back to its description, so a fault is always sent.
            errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        //Form response message
        servletResponse.setContentType("text/xml");
        String soapRespMsg;
        if(errMsg != null) {
            soapRespMsg = SoapUtil.generateSOAPErrMessage("Error processing message - " + errMsg);
        } else {
            // The envelope transform runs a second time here, and an empty buffer yields an empty
            // body.
            soapRespMsg = responseWrapper.toString();
        }
        // Output goes to the original response rather than the wrapper, so it reaches the client
        // and not the buffer.
        PrintWriter out = servletResponse.getWriter();
        out.write(soapRespMsg);
        logger.debug("Response from Service: " + soapRespMsg);
    }

    @Override
    public void destroy() {
        // Not used
    }
}
