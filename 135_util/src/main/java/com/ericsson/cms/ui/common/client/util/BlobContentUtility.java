package com.ericsson.cms.ui.common.client.util;

import com.google.common.io.BaseEncoding;
import com.google.gwt.core.client.GWT;

import java.io.UnsupportedEncodingException;

/**
 * Utility class that provide functions for building blob content URL.
 *
 */
public final class BlobContentUtility {

    /** the rebuilt blob content's URL prefix. */
    public static final String URL_CONTENT_PREFIX = "/content/";

    /** the parameter name of file type in the URL. */
    public static final String PARAM_FILETYPE = "fileType";

    /** the parameter name of response type in the URL. */
    public static final String PARAM_RESPONSETYPE = "responseType";

    /** the file type name that indicates the "BLOB" file. */
    public static final String FILETYPE_BLOB = "BLOB";

    /** the file type name that indicates the "Proxy Blob" file. */
    public static final String FILETYPE_PROXY_BLOB = "PROXY_BLOB";

    /** the response type name that indicates response in BASE64 format. */
    public static final String RESPONSETYPE_BASE64 = "BASE64";

    /** the "HTTP" URI prefix. */
    private static final String PREFIX_HTTP = "http://";

    /** the "HTTPS" URI prefix. */
    private static final String PREFIX_HTTPS = "https://";

    /**
     * private constructor for utility class.
     */
    private BlobContentUtility() {

    }

    /**
     * Check whether the URL string belongs to a blob URL.
     *
     * @param urlString
     *            the URL that to be checked.
     *            If this string is null or empty, this method will return false.
     * @return true if the URL is a blob URL.
     */
    public static boolean isBlob(String urlString) {
        if (urlString == null || urlString.length() == 0) {
            return false;
        }
        urlString = urlString.toLowerCase();
        return urlString.startsWith(PREFIX_HTTP) || urlString.startsWith(PREFIX_HTTPS);
    }

    /**
     * Rebuild a blob file's URL by these following steps:
     * <ul>
     * <li> Base 64 Encoding on the URL. </li>
     * <li> Prefixing the encoded string with {@value URL_CONTENT_PREFIX}. </li>
     * <li> Appending the encoded string with a blob file type parameter, which is
     * "?{@value PARAM_FILETYPE}={@value FILETYPE_BLOB}" </li>
     * </ul>
     * @param urlString
     *            the original blob file's URL.
     * @return the rebuilt URL.
     */
    public static String rebuildURL(final String urlString) {
        String rebuilt = base64Encoding(urlString);
        rebuilt = startWithContent(rebuilt);
        rebuilt = appendWithBlobParameter(rebuilt);
        return rebuilt;
    }

    /**
     * Rebuild a blob file's URL by these following steps:
     * <ul>
     * <li> Base 64 Encoding on the URL. </li>
     * <li> Prefixing the encoded string with {@value URL_CONTENT_PREFIX}. </li>
     * <li> Appending the encoded string with a blob file type parameter, which is
     * "?{@value PARAM_FILETYPE}={@value FILETYPE_PROXY_BLOB}" </li>
     * </ul>
     * @param urlString
     *            the original blob file's URL.
     * @return the rebuilt URL.
     */
    public static String rebuildProxyURL(final String urlString) {
        // This follows the same order as rebuildURL; only the fileType value differs, for example
        // "/content/aHR0cDovL2E=?fileType=PROXY_BLOB".
        String rebuilt = base64Encoding(urlString);
        rebuilt = startWithContent(rebuilt);
        rebuilt = appendWithProxyBlobParameter(rebuilt);
        return rebuilt;
    }

    /**
     * Rebuild a blob file's URL by these following steps:
     * <ul>
     * <li> Base 64 Encoding on the URL. </li>
     * <li> Prefixing the encoded string with {@value URL_CONTENT_PREFIX}. </li>
     * <li> Appending the encoded string with a blob file type parameter, which is
     * "?{@value PARAM_FILETYPE}={@value FILETYPE_BLOB}" </li>.
     * <li> Appending the encoded string with a response type parameter, which is
     * "&{@value PARAM_RESPONSETYPE}={@value RESPONSETYPE_BASE64}" </li>
     * </ul>
     * @param urlString
     *            the original blob file's URL.
     * @return the rebuilt URL.
     */
    public static String rebuildURLWithReturnTypeBase64(final String urlString) {
        // This must run after rebuildURL. The "&" appended next relies on the "?fileType=BLOB"
        // query already being present. Example result:
        // "/content/aHR0cDovL2E=?fileType=BLOB&responseType=BASE64".
        String rebuilt = rebuildURL(urlString);
        rebuilt = appendWithReturnType(rebuilt);
        return rebuilt;
    }

    /**
     * Encoding the original URL by Google's {@link BaseEncoding} class.
     * @param urlString
     *            the original blob file's URL.
     * @return the Base64 encoded string.
     */
    private static String base64Encoding(final String urlString) {
        String encoded = null;
        try {
            encoded = BaseEncoding.base64().encode(urlString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run. If it does, null is returned and the prefix step turns it into the literal
            // "/content/null".
            GWT.log("Exception: ", e);
        }
        return encoded;
    }

    /**
     * Prefixing the encoded string with {@value URL_CONTENT_PREFIX}.
     * @param encodedString
     *            the encoded string.
     * @return the prefixed string.
     */
    private static String startWithContent(final String encodedString) {
        final StringBuilder result = new StringBuilder().append(URL_CONTENT_PREFIX).append(encodedString);
        return result.toString();
    }

    /**
     * Appending the encoded string with a blob file type parameter, which is
     * "?{@value PARAM_FILETYPE}={@value FILETYPE_BLOB}".
     * @param encodedString
     *            the URL string to be parsed.
     * @return the appended string.
     */
    private static String appendWithBlobParameter(final String encodedString) {
        StringBuilder result = new StringBuilder(encodedString);
        // The "?" assumes the encoded string carries no query yet, which holds because Base64
        // output never contains "?".
        result = result.append("?").append(PARAM_FILETYPE).append("=").append(FILETYPE_BLOB);
        return result.toString();
    }

    /**
     * Appending the encoded string with a proxy blob file type parameter, which is
     * "?{@value PARAM_FILETYPE}={@value FILETYPE_PROXY_BLOB}".
     * @param encodedString
     *            the URL string to be parsed.
     * @return the appended string.
     */
    private static String appendWithProxyBlobParameter(final String encodedString) {
        StringBuilder result = new StringBuilder(encodedString);
        result = result.append("?").append(PARAM_FILETYPE).append("=").append(FILETYPE_PROXY_BLOB);
        return result.toString();
    }

    /**
     * Appending the encoded string with a response type parameter, which is
     * "&{@value PARAM_RESPONSETYPE}={@value RESPONSETYPE_BASE64}".
     * @param encodedString
     *            the URL string to be parsed.
     * @return the appended string.
     */
    private static String appendWithReturnType(final String encodedString) {
        StringBuilder result = new StringBuilder(encodedString);
        result = result.append("&").append(PARAM_RESPONSETYPE).append("=").append(RESPONSETYPE_BASE64);
        return result.toString();
    }
}
