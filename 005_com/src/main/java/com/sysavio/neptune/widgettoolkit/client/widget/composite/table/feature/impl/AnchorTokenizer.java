package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes parameters into an anchor as {@code name=value} pairs joined by {@code &} and reads them
 * back. In names and values the characters {@code %}, {@code &} and {@code =} are escaped as
 * {@code %25}, {@code %26} and {@code %3D}, so values may hold anchors themselves.
 */
public class AnchorTokenizer {

    static final String PARAMETER_DELIMITER = "&";

    static final String VALUE_DELIMITER = "=";

    public String buildAnchor(Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append(PARAMETER_DELIMITER);
            }
            sb.append(escape(e.getKey())).append(VALUE_DELIMITER).append(escape(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * @return the parameters in anchor order; a pair without "=" gives an empty value
     */
    public Map<String, String> parseAnchor(String anchor) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (anchor == null || anchor.length() == 0) {
            return parameters;
        }
        for (String pair : anchor.split(PARAMETER_DELIMITER)) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf(VALUE_DELIMITER);
            if (eq < 0) {
                parameters.put(unescape(pair), "");
            } else {
                parameters.put(unescape(pair.substring(0, eq)), unescape(pair.substring(eq + 1)));
            }
        }
        return parameters;
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }

    static String unescape(String s) {
        return s.replace("%3D", "=").replace("%26", "&").replace("%25", "%");
    }
}
