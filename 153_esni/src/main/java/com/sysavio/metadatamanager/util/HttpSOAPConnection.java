/*
 * Implements a SOAP connection over one HttpURLConnection per call. The request's MIME headers
 * become HTTP request headers, the message is written as the POST body, and the response or error
 * body is parsed back into a SOAP message under the response's Content-Type.
 */
package com.sysavio.metadatamanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Sends a SOAP message by HTTP POST (with the message's MIME headers) and reads the answer (also a
 * SOAP fault's, sent with an error status) as a SOAP message.
 */
public class HttpSOAPConnection extends SOAPConnection {

    @Override
    public SOAPMessage call(SOAPMessage request, Object endpoint) throws SOAPException {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(endpoint.toString()).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            // saveChanges updates the message's MIME headers, such as Content-Type, so it must run
            // before they are copied onto the request.
            if (request.saveRequired()) {
                request.saveChanges();
            }
            for (Iterator<?> it = request.getMimeHeaders().getAllHeaders(); it.hasNext();) {
                MimeHeader header = (MimeHeader) it.next();
                http.setRequestProperty(header.getName(), header.getValue());
            }
            try (OutputStream out = http.getOutputStream()) {
                request.writeTo(out);
            }
            // For a status of 400 or more, getInputStream would throw, so a fault body sent with
            // an error status is read from the error stream instead.
            int status = http.getResponseCode();
            MimeHeaders headers = new MimeHeaders();
            // Only Content-Type is carried over; the message factory uses it to tell how to parse
            // the body.
            String contentType = http.getContentType();
            if (contentType != null) {
                headers.addHeader("Content-Type", contentType);
            }
            try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream()) {
                // The error stream is null when the server sent no body.
                if (in == null) {
                    throw new SOAPException("No SOAP answer from " + endpoint + " (HTTP " + status + ")");
                }
                return MessageFactory.newInstance().createMessage(headers, in);
            }
        } catch (IOException e) {
            // Connection and I/O failures are wrapped in a SOAPException that names the endpoint.
            throw new SOAPException("SOAP call to " + endpoint + " failed", e);
        }
    }

    /**
     * Nothing is held between calls, since each call opens its own connection.
     */
    @Override
    public void close() throws SOAPException {
    }
}
