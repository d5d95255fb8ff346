/*
 * Builds Camel endpoint URIs for ftp, sftp and file endpoints. Scheme, user, host, port and folder
 * go through java.net.URI, followed by query options: the file name and, for ftp, connection
 * settings and the password. URI syntax errors and unsupported schemes both end as
 * IllegalArgumentException.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class ExportTaskUtil {

    private ExportTaskUtil() {

    }
    /**
     * Get the builtin endpoint URI.
     * @param endpoint
     * @return the endpoint URI.
     */
    public static String getEndpointUri(final Endpoint endpoint) {
        EndpointSchemaEnum endpointScheme = endpoint.getEndpointType();
        String providerendpointUri = null;
        String username = StringUtils.isBlank(endpoint.getUserName()) ? null : endpoint.getUserName();
        // The path starts with "/" because a URI with a host needs an empty path or one beginning
        // with a slash; folder "in" gives "/in", and a null folder gives "/".
        StringBuilder filePath = new StringBuilder("/");
        switch (endpointScheme) {
        case ftp:
            //$FALL-THROUGH$
        case sftp : {
            if (endpoint.getFolder() != null) {
                filePath.append(endpoint.getFolder());
            }
            try {
                providerendpointUri = new URI(endpointScheme.name(), username, endpoint.getServerIp(), endpoint.getPort(),
                        filePath.toString(), null, null).toString() + "?" + getOptionsForEndpoint(endpoint);
            } catch (URISyntaxException e) {
                throwError(e);
            }
            break;
        }
        case file: {
            try {
                providerendpointUri = new URI(endpointScheme.name(), null, endpoint.getFolder(), -1, null,
                        null, null).toString() + "?" + getOptionsForEndpoint(endpoint);
            } catch (URISyntaxException e) {
                throwError(e);
            }
            break;
        }

        default:
            throw new IllegalArgumentException("endpoint of type - " + endpointScheme + " not supported");
        }
        return providerendpointUri;
    }
    private static void throwError(final URISyntaxException e) {
        throw new IllegalArgumentException("Cannot build the end point uri", e);
    }

    /**
     * Example: "a&b" becomes "RAW(a&b)". "my file.xml" becomes "my%20file.xml", because URLEncoder
     * turns a space into "+", which is then replaced.
     */
    private static String encodeOptionValue(final String value) {
        // Camel decodes the query before it splits it at '&', so such values go in RAW(...)
        if (StringUtils.containsAny(value, "&+")) {
            return "RAW(" + value + ")";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getOptionsForEndpoint(final Endpoint endpoint) {
        // Example for ftp with a file name and a password:
        // "fileName=f.xml&maximumReconnectAttempts=0&disconnect=true&separator=UNIX&password=...".
        // With no options the result is "", so the URI ends in a bare "?".
        List<String> options = new ArrayList<String>(3);
        if (endpoint.getFileName() != null) {
            options.add("fileName=" + encodeOptionValue(endpoint.getFileName()));
        }
        if (endpoint.getEndpointType().equals(EndpointSchemaEnum.ftp)) {
            options.add("maximumReconnectAttempts=0");
            options.add("disconnect=true");
            options.add("separator=UNIX");
            if (endpoint.getPassword() != null) {
                options.add("password=" + encodeOptionValue(endpoint.getPassword()));
            }
        }
        StringBuilder uriOptions = new StringBuilder();
        // The first option is written without a separator; each remaining option is prefixed with
        // "&".
        if (!options.isEmpty()) {
            uriOptions.append(options.get(0));
            options.remove(0);
        }
        for (String option : options) {
            uriOptions.append("&");
            uriOptions.append(option);
        }
        return uriOptions.toString();
    }
}
