package com.sysavio.metadatamanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.TimeCodeType;

/**
 * The data type (string, integer, long, float, double, date, time, boolean) of each field of the
 * internal (TTV) data model, by its XPath: the fixed fields from the mapping resource, the custom
 * fields from their definitions (refreshed whenever they change).
 */
public final class DataTypeMappingReader {

    /** The mapping of the fixed fields: XPath = data type. */
    public static final String DEFAULT_MAPPING_RESOURCE = "/com/sysavio/metadatamanager/util/ttv-datatypes.properties";

    private static final Logger logger = Logger.getLogger(DataTypeMappingReader.class);

    private static final String FIELDS_PREFIX = "/Fields";
    private static final String CUSTOM_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=%s]/@value";

    private static DataTypeMappingReader instance;

    private final Map<String, String> fieldTypes = new HashMap<String, String>();
    private volatile Map<String, String> customFieldTypes = new HashMap<String, String>();

    private DataTypeMappingReader(String mappingResource) {
        Properties props = new Properties();
        InputStream in = DataTypeMappingReader.class.getResourceAsStream(mappingResource);
        if (in == null) {
            throw new IllegalStateException("Data type mapping not found: " + mappingResource);
        }
        try {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Data type mapping unreadable: " + mappingResource, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                logger.debug(e);
            }
        }
        for (String xpath : props.stringPropertyNames()) {
            fieldTypes.put(xpath.trim(), props.getProperty(xpath).trim().toLowerCase());
        }
        logger.info("Read " + fieldTypes.size() + " field data types from " + mappingResource);
    }

    /** The reader, made from the mapping resource on first use. */
    public static synchronized DataTypeMappingReader getInstance() {
        return getInstance(null, null);
    }

    /** The reader; the plug-in manager of the metadata plug-ins is not needed for the mapping. */
    public static synchronized DataTypeMappingReader getInstance(PluginManager pluginManager) {
        return getInstance(pluginManager, null);
    }

    /**
     * The reader, made on first use from the given mapping resource (the default one when null);
     * later calls give the same reader.
     */
    public static synchronized DataTypeMappingReader getInstance(PluginManager pluginManager, String mappingResource) {
        if (instance == null) {
            instance = new DataTypeMappingReader(mappingResource == null ? DEFAULT_MAPPING_RESOURCE : mappingResource);
        }
        return instance;
    }

    /** Replaces the custom field data types by those of the given groups. */
    public void refreshCustomFieldDataTypeMap(List<CustomFieldGroup> groups) {
        Map<String, String> types = new HashMap<String, String>();
        if (groups != null) {
            for (CustomFieldGroup group : groups) {
                if (group.getCustomFieldList() == null) {
                    continue;
                }
                for (CustomField field : group.getCustomFieldList()) {
                    String type = field.getDataType() == null ? "string" : field.getDataType().trim().toLowerCase();
                    types.put(String.format(CUSTOM_FIELD_XPATH, field.getName()), type);
                }
            }
        }
        customFieldTypes = types;
    }

    /**
     * The data type of the field at the XPath, or null for a path of no known field. Repeat
     * indices ("[2]") are ignored, and a path may leave out the leading "/Fields".
     */
    public String determineDataType(String xpath) {
        if (xpath == null) {
            return null;
        }
        String path = xpath.trim().replaceAll("\\[\\d+\\]", "");
        String type = lookup(path);
        if (type == null && !path.startsWith(FIELDS_PREFIX + "/")) {
            type = lookup(FIELDS_PREFIX + (path.startsWith("/") ? "" : "/") + path);
        }
        return type;
    }

    /**
     * Sets the field's data type and its value in that type: a Long (integer, long), a Double
     * (float, double), a Boolean, a Date (date; time as a time of day), a TimeCodeType for a time
     * code field, else the text. A value that does not parse leaves the field unparsable.
     */
    public void typeField(Field field) {
        String type = determineDataType(field.getTtvXPath());
        field.setDataType(type);
        String value = field.getValue() == null ? null : field.getValue().trim();
        if (value == null || value.isEmpty()) {
            field.setTypedValue(null);
            return;
        }
        try {
            Object typed;
            if (field.getTtvXPath().contains("/TimeCode")) {
                typed = new TimeCodeType(value, TimeCodeUtil.getInstance().toSeconds(value));
            } else if ("integer".equals(type) || "long".equals(type)) {
                typed = Long.valueOf(value);
            } else if ("float".equals(type) || "double".equals(type)) {
                typed = Double.valueOf(value);
            } else if ("boolean".equals(type)) {
                if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                    throw new IllegalArgumentException(value);
                }
                typed = Boolean.valueOf(value);
            } else if ("date".equals(type)) {
                typed = DateUtil.convertDate(value);
            } else if ("time".equals(type)) {
                typed = new SimpleDateFormat("HH:mm:ss").parse(value);
            } else {
                typed = field.getValue();
            }
            field.setTypedValue(typed);
            field.setParsable(true);
        } catch (Exception e) {
            field.setTypedValue(null);
            field.setParsable(false);
        }
    }

    private String lookup(String path) {
        String type = fieldTypes.get(path);
        return type != null ? type : customFieldTypes.get(path);
    }
}
