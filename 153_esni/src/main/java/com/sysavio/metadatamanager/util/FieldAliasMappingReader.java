package com.sysavio.metadatamanager.util;

import java.util.Map;

import org.java.plugin.PluginManager;

/**
 * The short names (aliases) that settings and site status rules may use for fields of the
 * internal (TTV) model, each with the field's XPath.
 */
public final class FieldAliasMappingReader {

    public static final String MAPPING_RESOURCE = "/com/sysavio/metadatamanager/util/field-aliases.properties";

    private static FieldAliasMappingReader instance;

    private final Map<String, String> aliasMap = MappingResource.read(MAPPING_RESOURCE);

    private FieldAliasMappingReader() {
    }

    public static synchronized FieldAliasMappingReader getInstance() {
        if (instance == null) {
            instance = new FieldAliasMappingReader();
        }
        return instance;
    }

    /** The reader; the metadata plug-ins add no aliases. */
    public static FieldAliasMappingReader getInstance(PluginManager pluginManager) {
        return getInstance();
    }

    /** The XPath of each alias. */
    public Map<String, String> getAliasMap() {
        return aliasMap;
    }
}
