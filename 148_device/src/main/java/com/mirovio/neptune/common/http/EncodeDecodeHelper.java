package com.mirovio.neptune.common.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Encodings used in HTTP headers. */
public class EncodeDecodeHelper {

    /** The credentials of an HTTP Basic Authorization header: Base64 of "user:password". */
    public String encodeBasicAuth(String userName, String password) {
        return Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
