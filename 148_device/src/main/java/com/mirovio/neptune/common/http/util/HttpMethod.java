package com.mirovio.neptune.common.http.util;

/** The HTTP request methods the common HTTP client sends. */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
