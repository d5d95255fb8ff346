package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata.AssetUtils;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;

import java.util.List;

/**
 * Common class with utility functions for Assets.
 *
 */
public class AssetUtil {

    private AssetUtil() {
    }

    /**
     * Translates a field alias to its XPath and fails fast when the alias has no mapping, rather
     * than returning null.
     */
    public static String getFieldXPath(String fieldName) {
        String xpath = HandlerUtil.getMetadataService().translateXPath(fieldName);
        if (xpath == null) {
            throw new CMAdditionalException("Field alias[" + fieldName + "] is not configured to an ECMF XPath.");
        }
        return xpath;
    }

    /**
     * Updates an asset field value.
     *
     * @return boolean true only if the value of the field has changed
     */
    public static boolean updateAssetField(Asset asset, String fieldXPath, String fieldValue) {
        // A non-null value sets or creates the first field at the XPath. A null value removes only
        // the first matching field. Setting an equal value leaves the asset untouched and returns
        // false.
        boolean changed = false;

        Field firstField = AssetUtils.getFirstField(asset, fieldXPath);
        if (fieldValue != null) {
            String oldValue = firstField != null ? firstField.getValue() : null;
            if (!fieldValue.equals(oldValue)) {
                if (firstField != null) {
                    // Set the new value of the existing field.
                    firstField.setValue(fieldValue);
                } else {
                    // Create a new field and add it to the asset.
                    Field field = new Field(fieldXPath, fieldValue);
                    // Update the indices list to be consistent with the xPath.
                    updateFieldIndices(field);
                    asset.addField(field);
                }
                changed = true;
            }
        } else if (firstField != null) {
            // The new fieldValue is null then remove the first field found for the xPath if one exists.
            asset.getFields().remove(firstField);
            changed = true;
        }

        return changed;
    }

    /**
     * Updates the indices of the Field object for all the existing elements in the TTV XPath.
     *
     */
    private static void updateFieldIndices(Field field) {
        // Adds an index of 1 for every '/' that starts an element step. Attribute steps ('/@') and
        // a trailing '/' are skipped. For example, "/Fields/Identifier/Id" gives [1,1,1], and
        // "/Fields/@lang" gives [1].
        String xpath = field.getTtvXPath();
        List<Integer> indices = field.getIndices();
        int maxIndex = xpath.length() - 1;
        for (int index = 0; index <= maxIndex; index++) {
            if (xpath.charAt(index) == '/' && index != maxIndex && xpath.charAt(index + 1) != '@') {
                indices.add(1);
            }
        }
    }

}
