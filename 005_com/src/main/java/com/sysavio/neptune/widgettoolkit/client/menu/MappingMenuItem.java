package com.sysavio.neptune.widgettoolkit.client.menu;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL menu entry whose page depends on the anchor: the part of the anchor after the item is
 * matched against the mapping patterns, and the matching path (else the default mapping) is
 * appended to the base URL.
 */
public class MappingMenuItem extends MenuItemBase {

    private String baseUrl;

    private String defaultMapping;

    private HashMap<String, String> mappings = new LinkedHashMap<String, String>();

    protected MappingMenuItem() {
    }

    public MappingMenuItem(String name, String displayName, String baseUrl, String defaultMapping,
            Map<String, String> mappings) {
        super(name, displayName);
        this.baseUrl = baseUrl;
        this.defaultMapping = defaultMapping;
        if (mappings != null) {
            this.mappings.putAll(mappings);
        }
    }

    /**
     * @return the URL for the anchor: base URL plus the path of the first pattern the anchor
     *         matches (regular expression), else plus the default mapping
     */
    public String getUrl(String anchor) {
        String path = defaultMapping;
        if (anchor != null) {
            for (Map.Entry<String, String> e : mappings.entrySet()) {
                if (anchor.matches(e.getKey())) {
                    path = e.getValue();
                    break;
                }
            }
        }
        return (baseUrl == null ? "" : baseUrl) + (path == null ? "" : path);
    }
}
