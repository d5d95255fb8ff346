// Stands in for the Solrafen transfer server (its SOAP services JobNET 2006/01, FASPSessionNET 2009/11 and 2006/01) on this machine.
package stubs.solrafen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The transfer server the Solrafen dispatchers call at http://127.0.0.1:&lt;port&gt;/services/soap: a JobNET
 * Submit keeps the job order and answers a job id; GetStatistics of a job answers its session: the order's local
 * files (their sizes on this machine) pushed at the order's target rate (kbit/s) since it was submitted, and an
 * error for a job id never submitted or a file that is not there; a Subscribe keeps the session observer's address, to which {@link #notifySession} posts a session event. Start: {@code java ...
 * stubs.solrafen.SolrafenTransferServer [port]}.
 */
public class SolrafenTransferServer {

    private static final String JOBNET = "urn:Solrafen:XML:JobNET:2006/01:Types";
    private static final String STATS = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types";
    private static final String SESSION = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types";

    private final HttpServer server;
    private final List<String> orders = new CopyOnWriteArrayList<String>();
    private final List<String> observers = new CopyOnWriteArrayList<String>();
    private final Map<String, Long> submitted = new ConcurrentHashMap<String, Long>();

    public SolrafenTransferServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/services/soap", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new SolrafenTransferServer(args.length > 0 ? Integer.parseInt(args[0]) : 40001).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SOAP base the resource's connection string names. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/soap";
    }

    /** The job orders submitted, in order. */
    public List<String> getOrders() {
        return orders;
    }

    /** The session observers subscribed. */
    public List<String> getObservers() {
        return observers;
    }

    /** Posts a session event of the transfer (cookie) to each subscribed observer; answers the last HTTP status. */
    public int notifySession(String topic, String cookie, long size, long written, int errorCode, String error)
            throws IOException {
        String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<t:SessionNotifyRequest xmlns:t=\"" + SESSION + "\"><t:Topic>" + topic + "</t:Topic><t:Session>"
                + "<t:ApplicationData><t:Cookie>" + cookie + "</t:Cookie></t:ApplicationData>"
                + "<t:Server><t:Address>127.0.0.1</t:Address></t:Server><t:Statistics><t:File><t:Name>" + cookie
                + ".ts</t:Name><t:Size>" + size + "</t:Size><t:BytesWritten>" + written + "</t:BytesWritten><t:ErrorCode>"
                + errorCode + "</t:ErrorCode>" + (error == null ? "" : "<t:ErrorDescription>" + error + "</t:ErrorDescription>")
                + "</t:File></t:Statistics></t:Session></t:SessionNotifyRequest></soap:Body></soap:Envelope>";
        int status = 0;
        for (String observer : observers) {
            HttpURLConnection c = (HttpURLConnection) new URL(observer).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                while (in != null && in.read() >= 0) {
                    // drained
                }
            }
        }
        return status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(in);
            if (request.getElementsByTagNameNS("*", "SubmitRequest").getLength() > 0) {
                orders.add(text(request, "Definition"));
                submitted.put("job-" + orders.size(), System.currentTimeMillis());
                answer = "<j:SubmitResponse xmlns:j=\"" + JOBNET + "\"><j:JobResult><j:ID>job-" + orders.size()
                        + "</j:ID></j:JobResult></j:SubmitResponse>";
            } else if (request.getElementsByTagNameNS("*", "GetStatisticsRequest").getLength() > 0) {
                answer = "<t:GetStatisticsResponse xmlns:t=\"" + STATS + "\"><t:StatisticsResult><t:SessionStatistics>"
                        + statistics(factory, text(request, "JobId"))
                        + "</t:SessionStatistics></t:StatisticsResult></t:GetStatisticsResponse>";
            } else if (request.getElementsByTagNameNS("*", "SubscribeRequest").getLength() > 0) {
                Element observer = (Element) request.getElementsByTagNameNS("*", "SessionObserver").item(0);
                observers.add(observer.getElementsByTagNameNS("*", "Address").item(0).getTextContent());
                answer = "<t:SubscribeResponse xmlns:t=\"" + SESSION + "\"><t:Subscription><t:ID>subscription-"
                        + observers.size() + "</t:ID></t:Subscription></t:SubscribeResponse>";
            } else {
                throw new IllegalArgumentException("operation not served by this transfer server");
            }
        } catch (Exception e) {
            reply(exchange, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e.getMessage()
                    + "</faultstring></soap:Fault>");
            return;
        }
        reply(exchange, 200, answer);
    }

    private String statistics(DocumentBuilderFactory factory, String job) throws Exception {
        Long since = submitted.get(job);
        if (since == null) {
            return "<t:Status>error</t:Status><t:ErrorCode>1</t:ErrorCode><t:ErrorDescription>unknown job id " + job
                    + "</t:ErrorDescription>";
        }
        String order = orders.get(Integer.parseInt(job.substring("job-".length())) - 1);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(order)));
        NodeList paths = ((Element) doc.getElementsByTagName("LocalLocation").item(0)).getElementsByTagName("Path");
        long size = 0;
        for (int i = 0; i < paths.getLength(); i++) {
            File file = new File(paths.item(i).getTextContent());
            if (!file.isFile()) {
                return "<t:Status>error</t:Status><t:ErrorCode>2</t:ErrorCode><t:ErrorDescription>no file " + file
                        + "</t:ErrorDescription>";
            }
            size += file.length();
        }
        // Unlike a real transfer server, no data moves here: the count is the elapsed milliseconds
        // times the order's TargetRate, read as kbit/s (1 ms at 1 kbit/s is 1 bit), divided by 8
        // and capped at the files' total. For example, 2000 ms at 4000 kbit/s gives 2000 × 4000 /
        // 8 = 1,000,000 bytes, and the status reads completed once the count reaches the total.
        long bytes = Math.min(size, (System.currentTimeMillis() - since) * Long.parseLong(text(doc, "TargetRate")) / 8);
        return "<t:Status>" + (bytes == size ? "completed" : "running") + "</t:Status><t:ErrorCode>0</t:ErrorCode>"
                + "<t:ExpectedByteCount>" + size + "</t:ExpectedByteCount><t:BytesTransferred>" + bytes + "</t:BytesTransferred>";
    }

    private static String text(Document doc, String name) {
        return doc.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
