// Stands in for the ESNI ("Prisma") server of the EPG blackout publisher, on localhost.
package stubs.esni;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP server on localhost that keeps the last XML body PUT to each resource path and answers 201 (created) the first time,
 * 200 (updated) afterwards; GET returns the kept body or 404.
 */
public class EsniServer {

    private final HttpServer server;

    private final Map<String, String> resources = new ConcurrentHashMap<>();

    public EsniServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] answer = new byte[0];
            int status;
            if ("PUT".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    String body = new String(readAll(in), StandardCharsets.UTF_8);
                    status = resources.put(path, body) == null ? 201 : 200;
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && resources.containsKey(path)) {
                answer = resources.get(path).getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else {
                status = 404;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public EsniServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The body last PUT to the path, or null. */
    public String getResource(String path) {
        return resources.get(path);
    }

    public Map<String, String> getResources() {
        return resources;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
