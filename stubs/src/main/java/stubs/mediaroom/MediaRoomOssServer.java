// Stands in for the MediaRoom OSS VOD web services (back end and branch) that the sites MediaRoom status plug-ins poll.
package stubs.mediaroom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It answers SOAP 1.1 GetBackendAssetStatus and GetClusterJobs requests on
 * localhost from the asset statuses and cluster jobs it was given, from the request's startIndex,
 * with the next index after the last one sent.
 */
public class MediaRoomOssServer {

    private static final String OSS_NS = "http://microsoft.tv2.oss.vod";
    private static final String VOD_NS = "http://www.microsoft.com/tv2/server/vod";

    private final HttpServer server;
    private final List<String> assetStatuses = new ArrayList<String>();
    private final List<String> clusterJobs = new ArrayList<String>();

    public MediaRoomOssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The address of the back-end and branch services. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/OssVod.asmx";
    }

    /** An asset status the back end reports; time is an xsd:dateTime. */
    public synchronized void addAssetStatus(String assetId, String providerId, String status, String time) {
        assetStatuses.add("<StatusInformation xmlns=\"" + VOD_NS + "\"><AssetID>" + assetId + "</AssetID><ProviderID>"
                + providerId + "</ProviderID><Status>" + status + "</Status><ModifiedDateTime>" + time
                + "</ModifiedDateTime></StatusInformation>");
    }

    /** A job of a branch cluster on an asset. */
    public synchronized void addClusterJob(String assetId, String providerId, String jobType, String status,
            String clusterId, String time) {
        clusterJobs.add("<ClusterJobStatus><ProviderAssetId>" + assetId + "</ProviderAssetId><ProviderId>" + providerId
                + "</ProviderId><LastModified>" + time + "</LastModified><ClusterId>" + clusterId
                + "</ClusterId><JobType>" + jobType + "</JobType><Status>" + status + "</Status></ClusterJobStatus>");
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String request = read(exchange.getRequestBody());
        Matcher start = Pattern.compile("startIndex>(\\d+)<").matcher(request);
        int from = start.find() ? Integer.parseInt(start.group(1)) : 0;
        String body;
        synchronized (this) {
            if (request.contains("GetBackendAssetStatus")) {
                body = response("GetBackendAssetStatus", assetStatuses, from);
            } else if (request.contains("GetClusterJobs")) {
                body = response("GetClusterJobs", clusterJobs, from);
            } else {
                body = null;
            }
        }
        byte[] bytes = (body == null ? "unknown operation" : "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String response(String operation, List<String> items, int from) {
        StringBuilder sb = new StringBuilder("<").append(operation).append("Response xmlns=\"").append(OSS_NS)
                .append("\"><").append(operation).append("Result>");
        for (int i = from; i < items.size(); i++) {
            sb.append(items.get(i));
        }
        return sb.append("</").append(operation).append("Result><nextIndex>").append(Math.max(from, items.size()))
                .append("</nextIndex></").append(operation).append("Response>").toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
