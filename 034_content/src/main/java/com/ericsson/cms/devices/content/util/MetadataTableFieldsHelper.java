package com.ericsson.cms.devices.content.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Reads table-like metadata under a parent XPath and turns each table row into one string.
 */
public class MetadataTableFieldsHelper {

    private MetadataTableFieldsHelper() {
    }

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MetadataTableFieldsHelper.class));

    /**
     * 
     * @param asset the asset contains metadata table fields
     * @param parentXpath parent xpath of the table. example: "/Titles/Details/Parent/Asset/Fields/Derived/AudioContentDetails"
     * @param flatten <Map<String,String> -> String>,a lambda function for flatten the values of table rows into a string.
     * @return app-specific format list of string: [{app1,EN,Dolby5.1},{app2,FR,Dolby5.0}]
     */
    public static List<String> getMetadataValuesInParentXpath(Asset asset, String parentXpath, Function<Map<String, String>, String> flatten) {
        // validate the params
        if (asset == null || StringUtils.isBlank(parentXpath) || flatten == null) {
            // All three parameters are required, and a blank parent XPath counts as absent.
            throw new IllegalArgumentException(String.format("Required param is absent (asset: %s, parentXpath: %s, flatten: %s).", asset, parentXpath,flatten));
        }

        // find fields tree nodes in parent xpath and flatten the second layer of tree.
        List<FieldTree> fieldTreeList = asset.getFieldTreeForXpath(Collections.singletonList(asset.getType()), parentXpath);
        if (fieldTreeList.isEmpty()) {
            return Collections.emptyList();
        }
        // flatten the table rows
        List<FieldTreeNode> matedataTable = fieldTreeList.get(0).getRootElement().getChildren();
        List<FieldTreeNode> matedataRows = matedataTable.get(0).getChildren();
        List<Map<String, String>> xpathToValueMapList = new ArrayList<>();
        for (FieldTreeNode metadataRow : matedataRows) {
            Map<String, String> xpathToValueMap = new HashMap<>();
            // Each row becomes a map from XPath to value. Field-less nodes are flattened
            // recursively, so nested fields end up in the same map.
            changeFieldTreeNodeListToMap(metadataRow.getChildren(), xpathToValueMap);
            xpathToValueMapList.add(xpathToValueMap);
        }
        // combine table rows into string
        List<String> metadataValues = new ArrayList<>();
        for (Map<String, String> metadataMap : xpathToValueMapList) {
            String metadataValue = flatten.apply(metadataMap);
            // The flatten function can return null to drop a row from the result.
            if (metadataValue != null) {
                metadataValues.add(metadataValue);
            }
        }
        return metadataValues;
    }

    private static void changeFieldTreeNodeListToMap(List<FieldTreeNode> nodes, Map<String, String> xpathToValueMap) {
        for (FieldTreeNode node : nodes) {
            Field field = node.getField();
            if (field != null) {
                // If two fields in one row share an XPath, the later one overwrites the earlier.
                xpathToValueMap.put(field.getTtvXPath(), field.getValue());
                logger.debug(String.format("xpath: %s, value: %s", field.getTtvXPath(),field.getValue()));
            } else {
                List<FieldTreeNode> childrenNodes = node.getChildren();
                changeFieldTreeNodeListToMap(childrenNodes, xpathToValueMap);
            }
        }
    }
}
