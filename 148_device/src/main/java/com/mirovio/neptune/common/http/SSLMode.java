package com.mirovio.neptune.common.http;

/**
 * How the common HTTP client treats TLS: NONE uses the JVM's default trust, ACCEPT_ALL trusts any
 * server certificate and host name, CERT uses the configured key store and trust store files.
 */
public enum SSLMode {
    NONE, ACCEPT_ALL, CERT
}
