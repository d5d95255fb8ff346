/*
 * Loads a class-path properties resource into a read-only map of trimmed keys to trimmed values.
 * It fails with IllegalStateException when the resource is absent or cannot be read.
 */
package com.sysavio.metadatamanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** Reads a mapping resource of the metadata manager (a properties file on the class path). */
final class MappingResource {

    private MappingResource() {
    }

    /**
     * The resource name is resolved by Class.getResourceAsStream: relative to this class's
     * package, unless it starts with a slash.
     */
    static Map<String, String> read(String resource) {
        Properties props = new Properties();
        try (InputStream in = MappingResource.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Mapping not found: " + resource);
            }
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Mapping unreadable: " + resource, e);
        }
        // The map keeps the order in which stringPropertyNames hands the keys over, and that order
        // is not defined. If two keys trim to the same text, the one put last wins.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String key : props.stringPropertyNames()) {
            map.put(key.trim(), props.getProperty(key).trim());
        }
        return Collections.unmodifiableMap(map);
    }
}
