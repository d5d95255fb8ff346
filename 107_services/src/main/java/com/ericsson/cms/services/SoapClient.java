/*
 * Sends a WFS message to an adaptor over HTTP as a SOAP 1.1 POST. Any XML declaration is stripped,
 * and the message is placed inside a fixed envelope. The raw reply envelope is returned, or an
 * IOException carrying the error body is thrown.
 */
package com.ericsson.cms.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/** Posts a workflow (WFS) message, wrapped in a SOAP envelope, to a workflow adaptor service. */
public final class SoapClient {

    /**
     * The envelope carries an empty header and no other namespaces; the message goes between start
     * and end unchanged.
     */
    private static final String ENVELOPE_START = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Header/><soapenv:Body>";
    private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

    private SoapClient() {
    }

    /**
     * @return the service's reply envelope
     * @throws IOException when the service cannot be reached or answers with an HTTP error
     */
    public static String sendWFSMessage(URL serviceURL, String wfsMessage) throws IOException {
        String xml = wfsMessage;
        // A declaration cannot appear inside the body. For "<?xml version="1.0"?><WFSMessage/>"
        // only "<WFSMessage/>" is kept.
        if (xml.startsWith("<?xml")) {
            xml = xml.substring(xml.indexOf("?>") + 2);
        }
        HttpURLConnection connection = (HttpURLConnection) serviceURL.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
        // SOAP 1.1 expects the SOAPAction header to be present; an empty value is sent.
        connection.setRequestProperty("SOAPAction", "");
        try (OutputStream out = connection.getOutputStream()) {
            out.write((ENVELOPE_START + xml + ENVELOPE_END).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream, which may be null; the reply
        // is then empty.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String reply = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            if (status >= 400) {
                // The exception text includes the URL, the status and the reply body, so the
                // adaptor's fault is not lost.
                throw new IOException("The adaptor service " + serviceURL + " answered HTTP " + status + ": " + reply);
            }
            return reply;
        }
    }
}
