package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.jboss.resteasy.specimpl.ResponseBuilderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * <b>Builds REST responses and wraps errors as web application exceptions. </b>
 */
public final class RestResponseWrapper<T> {
    /** TEXT_PLAIN. */
    public static final String TEXT_PLAIN = "text/plain";

    private static Logger logger = LoggerFactory.getLogger(RestResponseWrapper.class);

    /**
     * All members are static, so the class is never instantiated.
     */
    private RestResponseWrapper() {

    }

    /**
     * Handle the exception, log it and wrap as a web application exception.
     * 
     * @param ex exception
     * @param msg error message.
     * @return new WebApplicationException
     */
    public static WebApplicationException terminateOperation(Exception ex, String msg) {
        // Logs with the stack trace, but the response body carries only msg with status 500. The
        // exception is returned, not thrown, so the caller must throw it.
        logger.error(msg, ex);
        return new WebApplicationException(buildResponse(msg, Response.Status.INTERNAL_SERVER_ERROR));
    }
    
    // bad request
    /**
     * Handle the exception, log it and wrap as a web application exception.
     * 
     * @param ex exception
     * @param msg error message.
     * @return new WebApplicationException
     */
    public static WebApplicationException invalidateRequest(Exception ex, String msg) {
        // The log gets msg, but the 400 response body is the exception's own message.
        logger.error(msg, ex);
        return new WebApplicationException(buildResponse(ex.getMessage(), Response.Status.BAD_REQUEST));
    }

    /**
     * Handle the 404 error, log it and wrap as a web application exception.
     * 
     * @param msg error message.
     * @return new WebApplicationException
     */
    public static WebApplicationException responseNotFound(String msg) {
        logger.error(msg);
        return new WebApplicationException(buildResponse(msg, Response.Status.NOT_FOUND));
    }

    /**
     * Plain-text body with the given status. buildOk, buildBadRequest and buildNotFound are the
     * same with a fixed status.
     */
    public static Response buildResponse(String message, Response.Status status) {
        Response.ResponseBuilder builder = createBuilder(message);
        builder.status(status);
        return builder.build();
    }
    
    /**
     * Create 200.
     * @param message msg
     * @return Response
     */
    public static Response buildOk(String message) {
        Response.ResponseBuilder builder = createBuilder(message);
        builder.status(Response.Status.OK);
        return builder.build();
    }
    /**
     * Create 400.
     * @param message msg
     * @return Response
     */
    public static Response buildBadRequest(String message) {
        Response.ResponseBuilder builder = createBuilder(message);
        builder.status(Response.Status.BAD_REQUEST);
        return builder.build();
    }
    /**
     * Create 404.
     * @param message msg
     * @return Response
     */
    public static Response buildNotFound(String message) {
        Response.ResponseBuilder builder = createBuilder(message);
        builder.status(Response.Status.NOT_FOUND);
        return builder.build();
    }

    /**
     * JSON is chosen only when isJson(accept) holds. Any other value, including null, gets an XML
     * body.
     */
    public static Response.ResponseBuilder createBuilder(HTTPErrorInfo errorInfo, String accept) {
        Response.ResponseBuilder builder = new ResponseBuilderImpl();
        if (isJson(accept)) {
            final JAXBElement<HTTPErrorInfo> jaxbError = convertToJAXBElement(HTTPErrorInfo.class,
                    errorInfo);
            Object errorJsonObject;
            try {
                errorJsonObject = ConverterUtil.convertToJson(jaxbError);
                builder.entity(errorJsonObject).type(MediaType.APPLICATION_JSON_TYPE);
            } catch (Exception e) {
                throw terminateOperation(e, "Exception happened when parsing data");
            } 
        } else {
            builder.entity(ConverterUtil.convertToXml(HTTPErrorInfo.class, errorInfo))
                    .type(MediaType.APPLICATION_XML_TYPE);
        }

        return builder;

    }
    
    
    /**
     * convert to jaxb element.
     * @param <T> type
     * @param cls class
     * @param value value
     * @return jaxb element
     */
    public static <T> JAXBElement<T> convertToJAXBElement(Class<T> cls, T value) {
        QName qName = new QName("", cls.toString());
        return new JAXBElement<T>(qName, cls, null, value);
    }

    /**
     * The text/plain content type is set through a raw "Content-type" header, not through the
     * builder's type.
     */
    private static Response.ResponseBuilder createBuilder(String message) {
        final Response.ResponseBuilder builder = new ResponseBuilderImpl();
        builder.entity(message);
        builder.header("Content-type", TEXT_PLAIN);
        return builder;
    }

    /**
     * Status comes from errorInfo, so it must hold a valid HTTP code. No-cache keeps clients from
     * reusing an error response.
     */
    public static Response buildErrorResponse(HTTPErrorInfo errorInfo, String accept) {
        Response.ResponseBuilder builder = createBuilder(errorInfo, accept);
        builder.status(errorInfo.getStatus());
        CacheControl cc = new CacheControl();
        cc.setNoCache(true);
        builder.cacheControl(cc);
        return builder.build();
    }

    public static String getFullRequestUrl(HttpServletRequest request) {
        StringBuffer requestURL = new StringBuffer(request.getRequestURL());
        String queryString = request.getQueryString();

        if (StringUtils.isNotBlank(queryString)) {
            requestURL.append('?').append(queryString).toString();
        }
        return requestURL.toString();
    }

    public static boolean isJson(String type) {
        // StringUtils.contains is false for null, so a null type is not JSON. A value naming both
        // JSON and XML counts as XML.
        return StringUtils.contains(type, MediaType.APPLICATION_JSON)
                && !StringUtils.contains(type, MediaType.APPLICATION_XML);
    }

    public static Response buildBadRequestResponse(String msg, HttpServletRequest request,
            String contentType) {
        // Builds a 400 error body that includes the full request URL. The content type only picks
        // JSON or XML, by the same rule as isJson.
        HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), msg,
                getFullRequestUrl(request));
        return RestResponseWrapper.buildErrorResponse(errorInfo, contentType);
    }
}
