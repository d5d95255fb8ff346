/*
 * Runs one JDK HTTP server per port and turns each request on it into a call to the session
 * observer. getInstance creates and starts the server for a port at most once and caches it in a
 * static map. Every exchange then goes through handle, which parses the envelope and unmarshals
 * the Body's first element child with a JAXB context built once per server. handle then calls the
 * matching observer method and writes the marshalled answer back inside a SOAP 1.1 envelope, or a
 * SOAP fault with status 500 on failure.
 */
package com.ericsson.cms.devices.dispatcher;

import solrafen.central._2006._01.faspsessionnetobserver.FASPSessionNETObserverPort;
import solrafen.xml.faspsessionnet._2006._01.types.SessionNotifyRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SubscriptionNotifyRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAP server, one per subscription port, on which the transfer server reaches the session
 * observer (/FASPSessionNETObserverPort): the body's SessionNotifyRequest or
 * SubscriptionNotifyRequest goes to FASPSessionNETObserverImpl and its answer goes back in an
 * envelope. Served by the JDK's HTTP server.
 */
public final class XFireServerManager {

    private static final Logger logger = Logger.getLogger(XFireServerManager.class);
    /**
     * Contexts of the JDK server match by path prefix, so any request path starting with this
     * string reaches handle.
     */
    private static final String PATH = "/FASPSessionNETObserverPort";
    /**
     * Maps each port to its running server; it is guarded by getInstance's class lock, and an
     * entry is added only after its server has started.
     */
    private static final Map<Integer, XFireServerManager> servers = new HashMap<Integer, XFireServerManager>();

    /**
     * One observer instance per server, shared by every exchange on that port.
     */
    private final FASPSessionNETObserverPort observer = new FASPSessionNETObserverImpl();
    /**
     * Built once for the two request and two response classes and shared; marshallers and
     * unmarshallers are created fresh for each exchange.
     */
    private final JAXBContext context;
    private final HttpServer server;

    private XFireServerManager(int port) throws Exception {
        context = JAXBContext.newInstance(SessionNotifyRequest.class, SubscriptionNotifyRequest.class,
                solrafen.xml.faspsessionnet._2006._01.types.SessionNotifyResponse.class,
                solrafen.xml.faspsessionnet._2006._01.types.SubscriptionNotifyResponse.class);
        // A backlog of 0 lets the system choose the queue length. If the port is already taken,
        // binding fails here, and getInstance reports that as a RuntimeException.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        // No executor is set before start, so the server's own dispatch thread runs handle, one
        // exchange at a time.
        server.createContext(PATH, this::handle);
        server.start();
        logger.info("Session observer listening on port " + port + PATH);
    }

    /**
     * Synchronized on the class, so two callers asking for the same port cannot both start a
     * server; later calls for that port return the cached instance.
     */
    public static synchronized XFireServerManager getInstance(int port) {
        XFireServerManager manager = servers.get(port);
        if (manager == null) {
            try {
                manager = new XFireServerManager(port);
            } catch (Exception e) {
                throw new RuntimeException("Cannot start the session observer on port " + port, e);
            }
            servers.put(port, manager);
        }
        return manager;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            // Document type declarations are refused outright and entity references are left
            // unexpanded, so a request cannot pull in external or recursive entities. Namespace
            // awareness is needed for the qualified Body lookup below.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
            // Body is looked up in whatever namespace the root element has, so either SOAP
            // envelope version is accepted. A request without a Body yields null here, and the
            // next line's dereference ends in a 500 fault.
            Element body = (Element) doc.getDocumentElement()
                    .getElementsByTagNameNS(doc.getDocumentElement().getNamespaceURI(), "Body").item(0);
            // Steps over whitespace text and comments before the payload to reach the first
            // element child.
            Node payload = body.getFirstChild();
            while (payload != null && payload.getNodeType() != Node.ELEMENT_NODE) {
                payload = payload.getNextSibling();
            }
            // An empty Body leaves payload null, which the unmarshaller rejects, ending in a
            // fault.
            Object request = context.createUnmarshaller().unmarshal(payload);
            // Anything that is not a SessionNotifyRequest is cast to SubscriptionNotifyRequest. A
            // payload of another known type, such as a response element, fails that cast and is
            // answered with a fault.
            Object response = request instanceof SessionNotifyRequest
                    ? observer.sessionNotify((SessionNotifyRequest) request)
                    : observer.subscriptionNotify((SubscriptionNotifyRequest) request);
            StringWriter out = new StringWriter();
            Marshaller marshaller = context.createMarshaller();
            // Fragment mode drops the XML declaration, so the output can be embedded inside the
            // envelope string.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(response, out);
            answer = envelope(out.toString());
        } catch (Exception e) {
            logger.error("Session observer call failed", e);
            // Any failure, from parsing through marshalling, becomes a SOAP 1.1 Server fault whose
            // text is the exception's toString, escaped for element content.
            status = 500;
            answer = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault>");
        }
        // The declared length must be the UTF-8 byte count, not the character count, because it is
        // sent before the body is written.
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // Headers must be set before this call; passing the exact length makes the server send a
        // fixed-length body.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Ampersand is replaced first so the ampersands introduced by &lt; and &gt; are not escaped a
     * second time; a<b&c becomes a&lt;b&amp;c. Quotes are left alone, which is enough for element
     * text.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Always produces a SOAP 1.1 envelope, whichever version the request used.
     */
    private static String envelope(String body) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }
}
