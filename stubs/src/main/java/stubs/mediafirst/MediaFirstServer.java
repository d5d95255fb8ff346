// Stands in for the MediaFirst server of the MediaFirst adaptor (its active authentication site and its REST API), on localhost.
package stubs.mediafirst;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The MediaFirst server on localhost:
 * <ul>
 * <li>its active authentication site (HTTPS, a client certificate required): each call answers a new
 * OAuth2 access token as JSON ({@code AccessToken}, {@code Expiration});</li>
 * <li>its REST API (HTTP): a call must carry an issued token ({@code OAUTH2 access_token="..."}), else 401.
 * A POST keeps the JSON body under the path plus a new id (or the body's own {@code id}) and answers
 * 201 with it; a PUT keeps the body under the path; a GET answers what is kept or 404; a DELETE
 * removes it (204) or answers 404; a GET of the root answers 200 (the heartbeat); a GET of {@code /v1/ingest-queue}
 * answers the ingest statuses set with {@link #setIngestStatus} of the asked status since the asked start date.
 * Every answer carries an {@code X-MR-RequestId}.</li>
 * </ul>
 * The certificates are made for each start with the JDK's keytool: the server's (for localhost) and
 * the client's, both PKCS12; {@link #getTrustStore()} holds the server's certificate for the client.
 */
public class MediaFirstServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    public static final String PASSWORD = "changeit";

    private final Map<String, JsonNode> resources = new ConcurrentHashMap<>();

    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File dir;

    private HttpsServer tokenServer;

    private HttpServer apiServer;

    /** @param dir where the key stores are made */
    public MediaFirstServer(File dir) {
        this.dir = dir;
    }

    /**
     * @param tokenUrl the active authentication site, https://localhost:port/path
     * @param apiPort the port of the REST API (0: any free port)
     */
    public MediaFirstServer start(String tokenUrl, int apiPort) throws Exception {
        dir.mkdirs();
        for (String made : new String[] {"server.p12", "client.p12", "trust.p12", "client-trust.p12", "server.cer", "client.cer"}) {
            Files.deleteIfExists(new File(dir, made).toPath());
        }
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext",
            "SAN=dns:localhost,ip:127.0.0.1", "-keystore", getServerKeyStore().getPath());
        keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=cms", "-keystore",
            getClientCertificate().getPath());
        trust(getServerKeyStore(), "server", getTrustStore());
        File clientTrust = new File(dir, "client-trust.p12");
        trust(getClientCertificate(), "client", clientTrust);

        URL url = new URL(tokenUrl);
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(getServerKeyStore()), PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(load(clientTrust));
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        tokenServer = HttpsServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        tokenServer.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                params.setNeedClientAuth(true);
            }
        });
        tokenServer.createContext(url.getPath(), exchange -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            ObjectNode answer = JSON.createObjectNode();
            answer.put("AccessToken", token);
            answer.put("Expiration", System.currentTimeMillis() + 3600000L);
            answer.put("RefreshTime", System.currentTimeMillis() + 3000000L);
            respond(exchange, 200, answer);
        });
        tokenServer.start();

        apiServer = HttpServer.create(new InetSocketAddress("localhost", apiPort), 0);
        apiServer.createContext("/", this::api);
        apiServer.start();
        return this;
    }

    private void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(method + " " + path);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceAll("^OAUTH2 access_token=\"(.*)\"$", "$1");
        if (!tokens.contains(token)) {
            respond(exchange, 401, null);
            return;
        }
        JsonNode kept = resources.get(path);
        if ("POST".equals(method) || "PUT".equals(method)) {
            JsonNode json = body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
            String key = path;
            if (json.isObject()) {
                String id = json.hasNonNull("id") ? json.get("id").asText()
                    : "POST".equals(method) ? UUID.randomUUID().toString() : path.substring(path.lastIndexOf('/') + 1);
                ((ObjectNode) json).put("id", id);
                key = "POST".equals(method) ? path.replaceAll("/$", "") + "/" + id : path;
            }
            boolean created = resources.put(key, json) == null;
            respond(exchange, created ? 201 : 200, json);
        } else if ("GET".equals(method) && "/v1/ingest-queue".equals(path)) {
            respond(exchange, 200, ingestQueue(exchange.getRequestURI().getQuery()));
        } else if ("GET".equals(method) && "/".equals(path)) {
            respond(exchange, 200, JSON.createObjectNode());
        } else if ("GET".equals(method)) {
            respond(exchange, kept == null ? 404 : 200, kept);
        } else if ("DELETE".equals(method)) {
            respond(exchange, resources.remove(path) == null ? 404 : 204, null);
        } else {
            respond(exchange, 405, null);
        }
    }

    /**
     * The ingest queue: the kept ingest statuses ({@code /v1/titles/<id>/ingest-status}) of the asked
     * status that started at or after the asked start date, on one page.
     */
    private JsonNode ingestQueue(String query) {
        Map<String, String> params = new java.util.HashMap<>();
        for (String param : (query == null ? "" : query).split("&")) {
            String[] pair = param.split("=", 2);
            params.put(java.net.URLDecoder.decode(pair[0]), pair.length > 1 ? java.net.URLDecoder.decode(pair[1]) : "");
        }
        ObjectNode answer = JSON.createObjectNode();
        com.fasterxml.jackson.databind.node.ArrayNode titles = answer.putArray("titles");
        for (Map.Entry<String, JsonNode> kept : resources.entrySet()) {
            JsonNode status = kept.getValue();
            if (kept.getKey().endsWith("/ingest-status") && status.path("status").asText().equals(params.get("status"))
                && status.path("startUtc").asText().compareTo(String.valueOf(params.get("startDate"))) >= 0) {
                titles.add(status);
            }
        }
        answer.put("skipToken", "");
        return answer;
    }

    /** MediaFirst's ingest of a title reached a status (e.g. Succeeded) at startUtc (yyyy-MM-ddTHH:mm:ssZ) */
    public void setIngestStatus(String titleId, String status, String startUtc) {
        ObjectNode json = JSON.createObjectNode();
        json.put("titleId", titleId);
        json.put("status", status);
        json.put("startUtc", startUtc);
        resources.put("/v1/titles/" + titleId + "/ingest-status", json);
    }

    private static void respond(HttpExchange exchange, int status, JsonNode json) throws IOException {
        byte[] answer = json == null ? new byte[0] : JSON.writeValueAsBytes(json);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("X-MR-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public void stop() {
        tokenServer.stop(0);
        apiServer.stop(0);
    }

    public String getApiUrl() {
        return "http://localhost:" + apiServer.getAddress().getPort();
    }

    /** what the server keeps under a path, or null */
    public JsonNode get(String path) {
        return resources.get(path);
    }

    /** "METHOD path" of each REST call, in order */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** the client certificate (PKCS12, password {@link #PASSWORD}) the token site accepts */
    public File getClientCertificate() {
        return new File(dir, "client.p12");
    }

    public File getServerKeyStore() {
        return new File(dir, "server.p12");
    }

    /** a trust store (PKCS12, password {@link #PASSWORD}) with the server's certificate */
    public File getTrustStore() {
        return new File(dir, "trust.p12");
    }

    private void trust(File keyStore, String alias, File trustStore) throws Exception {
        File cert = new File(dir, alias + ".cer");
        keytool("-exportcert", "-alias", alias, "-keystore", keyStore.getPath(), "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", alias, "-file", cert.getPath(), "-keystore", trustStore.getPath());
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Collections.addAll(command, args);
        Collections.addAll(command, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
