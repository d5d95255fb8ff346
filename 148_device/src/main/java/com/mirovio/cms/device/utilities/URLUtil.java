/*
 * Percent-encodes URLs. Strings starting with / are treated as local paths and encoded segment by
 * segment. Anything else is parsed as a URL and rebuilt through URI's multi-argument constructor
 * to yield an ASCII string.
 */
package com.mirovio.cms.device.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

public class URLUtil {
    private static final String PATH_DELEMITER = "/";
    private static final String SPACE_SEGMENT_URLENCODED = "%20";
    private static final String SPACE_FORM_URLENCODED = "\\+";

    public static String encodeURL(String url) {
        if (isLocalPath(url)) {
            return getEncodedLocalPath(url);
        } else {
            return getEncodedNonLocalPath(url);
        }
    }

    protected static String getEncodedLocalPath(String url) {
        try {
            final String[] dirs = url.split(PATH_DELEMITER);
            for (int i = 0; i < dirs.length; i++) {
                dirs[i] = URLEncoder.encode(dirs[i], "utf-8");
            }
            // URLEncoder uses form encoding, where a space becomes +, so every + is turned into
            // %20 after joining. A literal + was already encoded as %2B and is untouched, so "/my
            // dir/a+b" becomes "/my%20dir/a%2Bb".
            return String.join(PATH_DELEMITER, dirs).replaceAll(SPACE_FORM_URLENCODED, SPACE_SEGMENT_URLENCODED);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("Failed to encode the local url: " + url, e);
        }
    }

    protected static String getEncodedNonLocalPath(String url) {
        try {
            URL encodeUrl = new URL(url);
            URI uri = new URI(encodeUrl.getProtocol(), encodeUrl.getUserInfo(), encodeUrl.getHost(),
                    encodeUrl.getPort(), encodeUrl.getPath(), encodeUrl.getQuery(), encodeUrl.getRef());
            return uri.toASCIIString();
        } catch (Exception e) {
            throw new RuntimeException("Failed to encode url: " + url, e);
        }
    }

    private static boolean isLocalPath(String url) {
        // Null or empty input goes to the URL branch, where new URL fails and a RuntimeException
        // is thrown.
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(PATH_DELEMITER);
    }

}
