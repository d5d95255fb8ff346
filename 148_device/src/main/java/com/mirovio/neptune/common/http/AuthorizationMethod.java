package com.mirovio.neptune.common.http;

/** The Authorization header the common HTTP client adds to each request. */
public enum AuthorizationMethod {
    NO_AUTHORIZATION, BASIC, BEARER
}
