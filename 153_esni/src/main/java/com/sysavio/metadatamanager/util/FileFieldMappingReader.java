package com.sysavio.metadatamanager.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.java.plugin.PluginManager;

import com.sysavio.metadatamanager.model.FieldName;

/** The fields of file assets by name (URL, FILE_NAME, FILE_SIZE ...), each with its TTV XPath. */
public final class FileFieldMappingReader {

    private static FileFieldMappingReader instance;

    private final Map<String, String> xpaths;

    private FileFieldMappingReader() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (FieldName name : FieldName.values()) {
            map.put(name.name(), name.toString());
        }
        xpaths = Collections.unmodifiableMap(map);
    }

    public static synchronized FileFieldMappingReader getInstance(PluginManager pluginManager) {
        if (instance == null) {
            instance = new FileFieldMappingReader();
        }
        return instance;
    }

    /** The XPath of the file field of that name, or null. */
    public String getXPath(String fileFieldName) {
        return xpaths.get(fileFieldName);
    }
}
