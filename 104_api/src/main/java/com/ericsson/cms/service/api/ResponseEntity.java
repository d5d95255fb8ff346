package com.ericsson.cms.service.api;

import java.util.HashMap;
import java.util.Map;

/** What an HTTP request of the API clients got back: status code, headers and the body as text or bytes. */
public class ResponseEntity {

    private int statusCode;
    private Map<String, String> responseHeaders = new HashMap<>();
    private String body;
    private byte[] bytes;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
