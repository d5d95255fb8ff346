/*
 * Replaces a request's body with its SOAP-stripped XML, held as a string that can be read any
 * number of times through getInputStream() or toString().
 */
package com.ericsson.cms.services.utils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.w3c.dom.Document;

/**
 * Wrapper class for servlet request. The request body is read once, stripped of
 * its soap envelope, stored and sent back on request
 */
public class ServletRequestWrapper extends HttpServletRequestWrapper {
    private final String body;

    /**
     * The original input stream is consumed here, so the wrapper must be built before anything
     * else reads it. A parse or transform failure throws from the constructor.
     */
    public ServletRequestWrapper(HttpServletRequest request) {
        super(request);
        Document soapDoc = XmlUtil.getDocument(request);
        body = SoapUtil.removeSoapEnvelope(soapDoc);
    }

    @Override
    public ServletInputStream getInputStream () {
        // Each call encodes the body as UTF-8 into a fresh stream, so every reader starts at the
        // first byte.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        return new ServletInputStream() {
            @Override
            public int read () {
                return byteArrayInputStream.read();
            }

            @Override
            public boolean isFinished() {
                return byteArrayInputStream.available() <= 0;
            }

            @Override
            public boolean isReady() {
                // The data is in memory, so reads never block and a registered listener is
                // ignored.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // not needed
            }
        };
    }

    @Override
    public String toString(){
        return body;
    }
}
