package com.ericsson.cms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.jboss.resteasy.spi.ResteasyUriInfo;
import org.junit.Test;

/**
 * REST metadata ingest: metadata XML posted to ingestservice/ingestMetadata is written to
 * the metadata folder, an HB0101 create message naming the file and the async key (and the query
 * arguments) goes to the workflow adaptor service, and the caller is answered 202 with the key.
 */
public class IngestServiceJobTest {

    @Test
    public void metadataIsStoredAndAnIngestMessageIsPostedToTheAdaptorService() throws Exception {
        // The handler runs on the server's dispatcher thread, and the test thread reads the body
        // after ingestMetadata returns, so the value is passed through an AtomicReference.
        AtomicReference<String> posted = new AtomicReference<String>();
        HttpServer adaptor = HttpServer.create(new InetSocketAddress("127.0.0.1", 18118), 0);
        adaptor.createContext("/workflow/services/AdaptorService", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posted.set(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
            // The reply length is given to sendResponseHeaders before the body is written, as
            // HttpServer requires.
            byte[] ack = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body/></soapenv:Envelope>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ack.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ack);
            }
        });
        adaptor.start();
        try {
            String metadata = "<ADI><Metadata><AMS Asset_Name=\"movie-1\"/></Metadata></ADI>";
            // The request URI carries ingestProfile=gold; the message check below expects that
            // query argument to be forwarded as a named value.
            Response response = new IngestService().ingestMetadata(null,
                    new ResteasyUriInfo(new URI("http://127.0.0.1/services/ingestservice/ingestMetadata?ingestProfile=gold")),
                    new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8)));

            assertEquals(202, response.getStatus());
            // The captured key, group 1, is reused to prove that the message sent to the adaptor
            // names the same request.
            Matcher key = Pattern.compile("<asynckey>(.+)</asynckey>").matcher((String) response.getEntity());
            assertTrue(key.find());
            String message = posted.get();
            assertTrue(message, message.contains("UID=\"HB0101\""));
            assertTrue(message, message.contains(key.group(1)));
            assertTrue(message, message.contains("Name=\"ingestProfile\"><Value>gold</Value>"));
            // The [^<]+ group stops at the closing tag, so only the path is captured and not the
            // markup after it.
            Matcher file = Pattern.compile("Name=\"filePath\"><Value>([^<]+)</Value>").matcher(message);
            assertTrue(message, file.find());
            File stored = new File(file.group(1));
            assertEquals(metadata, new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
            // The stored file is removed so repeated runs do not leave metadata files behind.
            stored.delete();
        } finally {
            adaptor.stop(0);
        }
    }
}
