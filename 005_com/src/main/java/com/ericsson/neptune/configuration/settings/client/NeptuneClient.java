package com.ericsson.neptune.configuration.settings.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

/**
 * One call of a Neptune service: the route names the service path, filled with the parameters
 * (URL-encoded), under the base URL of {@link NeptuneServiceLocator} (HTTP).
 *
 * @param <T> the type of the answer the caller reads from its text
 */
public class NeptuneClient<T> {

    /** The Neptune service paths. */
    public enum Route {
        /** The values of a setting group: settings/&lt;group&gt;. */
        SETTINGS("settings/{0}"),
        /** One setting of a group: settings/&lt;group&gt;/&lt;name&gt;. */
        SETTING("settings/{0}/{1}"),
        /** A property of the product licence: license/properties/&lt;name&gt;. */
        LICENSE_PROPERTY("license/properties/{0}");

        private final String path;

        Route(String path) {
            this.path = path;
        }
    }

    private static final int TIMEOUT = 15000;

    private final Route route;
    private final String[] params;

    public NeptuneClient(Route route, String[] params) {
        this.route = route;
        this.params = params;
    }

    String getUrl() throws IOException {
        Object[] encoded = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            encoded[i] = URLEncoder.encode(params[i], "UTF-8").replace("+", "%20");
        }
        return NeptuneServiceLocator.getBaseURL(false) + MessageFormat.format(route.path, encoded);
    }

    /**
     * @return the body of the service's answer to a GET
     * @throws IOException when the service cannot be reached or does not answer 200
     */
    public String getResponseAsString() throws IOException {
        return call("GET", null);
    }

    /**
     * Sends the text with a PUT.
     *
     * @return the body of the answer
     * @throws IOException when the service cannot be reached or does not answer 2xx
     */
    public String put(String body) throws IOException {
        return call("PUT", body);
    }

    private String call(String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException(method + " " + getUrl() + " answered " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    text.write(buffer, 0, n);
                }
                return new String(text.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
