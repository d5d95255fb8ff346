package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;

/** Field paths and field updates of assets. */
public class AssetUtil {

    private static final String CUSTOM_FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=%s]/@value";

    /**
     * The XPath of a field given by its XPath, its alias (FieldAliasMappingReader) or, failing
     * both, its custom field name.
     */
    public static String getFieldXPath(String field) {
        String name = field.trim();
        if (name.startsWith("/")) {
            return name;
        }
        String xpath = FieldAliasMappingReader.getInstance().getAliasMap().get(name);
        return xpath != null ? xpath : String.format(CUSTOM_FIELD_XPATH, name);
    }

    /** Sets the first field at the XPath to the value; false when it already had that value. */
    public static boolean updateAssetField(Asset asset, String xpath, String value) {
        Field field = asset.getFirstField(xpath);
        if (field != null && (value == null ? field.getValue() == null : value.equals(field.getValue()))) {
            return false;
        }
        asset.updateFieldValue(xpath, value);
        DataTypeMappingReader.getInstance().typeField(asset.getFirstField(xpath));
        return true;
    }

    /** The asset itself: the stored trees are read whole, never as lazy wrappers. */
    public Asset unWrap(Asset asset) {
        return asset;
    }
}
