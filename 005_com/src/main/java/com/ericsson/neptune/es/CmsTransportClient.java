/*
 * Builds one Elasticsearch transport client in the constructor and keeps it together with the
 * properties it was made from. The file is read once: cluster.name and hosts are used right away,
 * while the timeout getters of Settings parse their properties on each call. The client is opened
 * during construction and must be released with close. getTransportClient hands out the same
 * shared client each time.
 */
package com.ericsson.neptune.es;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

/**
 * The server's Elasticsearch transport client, made from a properties file: cluster.name (default
 * elasticsearch), hosts (comma-separated host[:port], default localhost:9300), and the timeouts the
 * callers use: readTimeoutMs (default 30000), writeTimeoutMs (60000) and bulkPeriodSec (5). A missing file
 * gives the defaults.
 */
public class CmsTransportClient {

    private static final Logger logger = Logger.getLogger(CmsTransportClient.class);

    /** The client's settings as the file gives them. */
    public static class Settings {
        private final Properties properties;

        Settings(Properties properties) {
            this.properties = properties;
        }

        public Properties getProperties() {
            return properties;
        }

        /**
         * Parsed anew on every call after trimming; a value that is not a number throws
         * NumberFormatException here rather than at construction.
         */
        public long getReadTimeoutMs() {
            return Long.parseLong(properties.getProperty("readTimeoutMs", "30000").trim());
        }

        public long getWriteTimeoutMs() {
            return Long.parseLong(properties.getProperty("writeTimeoutMs", "60000").trim());
        }

        public int getBulkPeriodSec() {
            return Integer.parseInt(properties.getProperty("bulkPeriodSec", "5").trim());
        }
    }

    private final Settings settings;

    private final TransportClient transportClient;

    public CmsTransportClient(String configFile) {
        Properties properties = new Properties();
        // A read failure, such as a missing file, leaves properties empty, so every getProperty
        // below falls back to its default.
        try (InputStream in = new FileInputStream(configFile)) {
            properties.load(in);
        } catch (IOException e) {
            logger.warn("Cannot read " + configFile + ", using the default Elasticsearch settings: " + e.getMessage());
        }
        settings = new Settings(properties);
        transportClient = new PreBuiltTransportClient(org.elasticsearch.common.settings.Settings.builder()
                .put("cluster.name", properties.getProperty("cluster.name", "elasticsearch").trim()).build());
        // Each comma-separated entry is trimmed and split at the colon, e.g. "es1:9301, es2" gives
        // es1 on port 9301 and es2 on the default 9300.
        for (String host : properties.getProperty("hosts", "localhost:9300").split(",")) {
            String[] hostPort = host.trim().split(":");
            try {
                transportClient.addTransportAddress(new InetSocketTransportAddress(InetAddress.getByName(hostPort[0]),
                        hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 9300));
            } catch (IOException e) {
                // The client already exists, so it is closed before the exception leaves the
                // constructor; no object is returned, so nothing else could close it.
                transportClient.close();
                throw new IllegalArgumentException("Unknown Elasticsearch host " + host, e);
            }
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public TransportClient getTransportClient() {
        return transportClient;
    }

    public void close() {
        transportClient.close();
    }
}
