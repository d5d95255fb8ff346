/*
 * Singleton that builds a video search URL from settings and request parameters, sends a GET
 * through HttpURLConnection and maps a 200 JSON body to VideoSearchResult with Jackson. Settings
 * are read again on every call, so a changed setting applies to the next search. An I/O failure or
 * any status other than 200 surfaces as IllegalStateException.
 */
package com.mirovio.neptune.azurevideoindexer.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.azurevideoindexer.model.req.SearchVideosReqParam;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResult;

/**
 * Client of the Video Indexer service's video search
 * (GET &lt;apiUrl&gt;/&lt;location&gt;/Accounts/&lt;accountId&gt;/Videos/Search). Where the service is and
 * the account come from the Neptune setting group com.mirovio.cms.azurevideoindexer: apiUrl (default
 * http://localhost:8080/avi), location, accountId and accessToken.
 */
public final class AzureVideoIndexerClient {

    static final String SETTING_GROUP = "com.mirovio.cms.azurevideoindexer";

    private static final AzureVideoIndexerClient INSTANCE = new AzureVideoIndexerClient();

    /**
     * The connect and read timeouts, in milliseconds: 30 s each.
     */
    private static final int TIMEOUT = 30000;

    /**
     * One ObjectMapper is shared by all calls; it is never reconfigured after construction, which
     * lets Jackson use it from several threads.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private AzureVideoIndexerClient() {
    }

    public static AzureVideoIndexerClient getInstance() {
        return INSTANCE;
    }

    /**
     * @return the page of videos matching the search
     * @throws IllegalStateException when the service cannot be reached or does not answer 200
     */
    public VideoSearchResult searchVideos(SearchVideosReqParam param) {
        Map<String, String> settings = new NeptuneSettingsProvider().getProperties(SETTING_GROUP);
        // A missing or blank apiUrl falls back to the local default; otherwise the trimmed value
        // is used.
        String base = settings.get("apiUrl") == null || settings.get("apiUrl").trim().isEmpty()
                ? "http://localhost:8080/avi" : settings.get("apiUrl").trim();
        try {
            // Trailing slashes are stripped before the single '/' is added, so a base ending in
            // "//" still yields one separator. A missing location or accountId encodes to an empty
            // path segment.
            StringBuilder url = new StringBuilder(base.replaceAll("/+$", "")).append('/')
                    .append(encode(settings.get("location"))).append("/Accounts/")
                    .append(encode(settings.get("accountId"))).append("/Videos/Search?pageSize=")
                    .append(param.getPageSize()).append("&skip=").append(param.getSkip());
            // List parameters repeat once per value, e.g. query [a b, c] gives &query=a+b&query=c,
            // because URLEncoder turns spaces into '+'.
            append(url, "query", param.getQuery());
            append(url, "textScope", param.getTextScope());
            append(url, "partition", param.getPartition());
            // The token is added only when the setting exists; an empty token is still sent as an
            // empty value.
            if (settings.get("accessToken") != null) {
                url.append("&accessToken=").append(encode(settings.get("accessToken")));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                // Any status other than 200 is an error; the second getResponseCode call returns
                // the same code already read.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("The video search answered " + conn.getResponseCode());
                }
                try (InputStream in = conn.getInputStream()) {
                    return mapper.readValue(in, VideoSearchResult.class);
                }
            } finally {
                // Runs on every path, after try-with-resources has closed the stream.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Wraps every I/O error, from URL parsing to reading the body, and keeps it as the
            // cause.
            throw new IllegalStateException("The video search failed: " + e.getMessage(), e);
        }
    }

    private static void append(StringBuilder url, String name, List<String> values) throws UnsupportedEncodingException {
        if (values != null) {
            for (String value : values) {
                url.append('&').append(name).append('=').append(encode(value));
            }
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // Null becomes an empty string, so a missing setting never throws here; UTF-8 is always
        // supported, so the declared exception does not occur.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
