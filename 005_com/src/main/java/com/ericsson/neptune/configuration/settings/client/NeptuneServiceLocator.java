package com.ericsson.neptune.configuration.settings.client;

import java.util.Properties;

/**
 * Where the Neptune services are: the base URL of the server's services ("&lt;scheme&gt;://&lt;host&gt;:&lt;port&gt;/cms/services/"),
 * from the properties a component sets ({@link #setProp}), else the system properties of the same names:
 * neptune.host (default localhost), neptune.http.port (8080) and neptune.https.port (8443).
 */
public final class NeptuneServiceLocator {

    public static final String HOST = "neptune.host";
    public static final String HTTP_PORT = "neptune.http.port";
    public static final String HTTPS_PORT = "neptune.https.port";
    static final String SERVICES_PATH = "/cms/services/";

    private static volatile Properties prop = new Properties();

    private NeptuneServiceLocator() {
    }

    public static void setProp(Properties props) {
        prop = props == null ? new Properties() : props;
    }

    /**
     * @param secure true for the HTTPS address, false for the HTTP one
     */
    public static String getBaseURL(boolean secure) {
        String host = get(HOST, "localhost");
        return secure ? "https://" + host + ":" + get(HTTPS_PORT, "8443") + SERVICES_PATH
                : "http://" + host + ":" + get(HTTP_PORT, "8080") + SERVICES_PATH;
    }

    private static String get(String key, String defaultValue) {
        return prop.getProperty(key, System.getProperty(key, defaultValue));
    }
}
