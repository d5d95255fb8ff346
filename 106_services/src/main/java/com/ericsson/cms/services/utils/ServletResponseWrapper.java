package com.ericsson.cms.services.utils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.w3c.dom.Document;

/**
 * Wrapper class for servlet response. The response written through getWriter()
 * is buffered and returned wrapped in a soap envelope on request
 */
public class ServletResponseWrapper extends HttpServletResponseWrapper {
    /**
     * This buffer collects everything written through getWriter(). None of it reaches the wrapped
     * response.
     */
    private CharArrayWriter buffer;

    public ServletResponseWrapper (HttpServletResponse response) {
        super (response);
        buffer = new CharArrayWriter();
    }

    public String toString() {
        //Form response message
        String respMsg;
        // Empty output is returned as is, because parsing an empty string as XML would fail.
        if(buffer.size() > 0) {
            Document xmlDoc = XmlUtil.getDocument(buffer.toString());
            respMsg = SoapUtil.addSoapEnvelope(xmlDoc);
        } else {
            respMsg = buffer.toString();
        }
        return respMsg;
    }

    @Override
    public PrintWriter getWriter () {
        // Every writer handed out shares the same buffer.
        return new PrintWriter(buffer);
    }
}
