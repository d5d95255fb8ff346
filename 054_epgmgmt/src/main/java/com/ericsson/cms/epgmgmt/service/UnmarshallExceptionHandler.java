/*
 * Maps a JAXB UnmarshalException raised while reading a request body to a 400 error response. The
 * message names a format guessed from the Accept header and carries the full request URL, and
 * RestResponseWrapper renders it according to that same header.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.UnmarshalException;

import org.springframework.http.HttpStatus;

@Provider
public class UnmarshallExceptionHandler implements
		ExceptionMapper<UnmarshalException> {

	@Context
	private HttpServletRequest request;
	@Context
	private ServletContext servletContext;
	
	@Override
	public Response toResponse(UnmarshalException exception) {

		String accept = request.getHeader(HttpHeaders.ACCEPT);
		String format = getFormat(accept);
		String msg = "Cannot parse the request body with [" + format + "] format into a valid Object ";
		HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), msg, RestResponseWrapper.getFullRequestUrl(request));
		
		return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
	}

	/**
	 * The json test runs after the xml test, so an Accept header containing both yields "json"; a
	 * null header yields "Unknown format".
	 */
	private String getFormat(String accept) {
		String format = "Unknown format";
		if (accept == null) {
			return format;
		}
		if (accept.contains("/xml")) {
			format = "xml";
		}
		if(accept.contains("/json")){
			format = "json";
		}
		return format;
	}

}
