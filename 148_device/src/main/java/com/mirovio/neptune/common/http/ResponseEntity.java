package com.mirovio.neptune.common.http;

import java.util.HashMap;
import java.util.Map;

/** What an HTTP request got back: the status code, the body as text and the response headers. */
public class ResponseEntity {

    private int statusCode;
    private String body;
    private Map<String, Object> responseHeaders = new HashMap<String, Object>();

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, Object> getResponseHeaders() {
        return responseHeaders;
    }
}
