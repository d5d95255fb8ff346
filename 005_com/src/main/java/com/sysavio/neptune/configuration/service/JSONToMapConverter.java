/*
 * Flattens a Jackson JSON tree into a map from dotted setting paths to text values, the path
 * format importAllSettings describes. convert() starts the recursive walk at the root with no
 * prefix and returns the map filled along the way; the map lives on the instance, so repeated
 * calls write into the same map.
 */
package com.sysavio.neptune.configuration.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;

public class JSONToMapConverter {
    
    private static final String SETTING_PATH_SEPARATOR = ".";
    private static final String ARRAY_OPEN = "[";
    private static final String ARRAY_CLOSE = "]";
    
    private Map<String, String> values;
    private JsonNode jsonRoot;
    
    
    public JSONToMapConverter(JsonNode root) {
        jsonRoot = root;
        values = new HashMap<String, String>();
    }
    
    public Map<String, String> convert() {
        convert(null, jsonRoot);
        return values;
    }
    
    protected void convert(String parentPath, JsonNode parent) {
        
        // Terminating condition
        if (parent.isObject() || parent.isArray()) {
            
            Iterator<Map.Entry<String,JsonNode>> iterator = parent.getFields();
            
            while(iterator.hasNext()) {
                Map.Entry<String,JsonNode> entry = iterator.next();
                String currentPath = parentPath;
                
                if (currentPath == null) {
                    currentPath = entry.getKey();
                } else {
                    currentPath = currentPath + SETTING_PATH_SEPARATOR + entry.getKey();
                }
                
                // Array fields are expanded here by index instead of being passed on whole: for
                // {"c":[{"d":"y"}]} element 0 is visited with path c[0], giving the key c[0].d.
                if (entry.getValue().isArray()) {
                    
                    ArrayNode array = (ArrayNode) entry.getValue();
                    
                    for (int i = 0; i < array.size(); ++i) {
                        convert(currentPath + ARRAY_OPEN + i + ARRAY_CLOSE, array.get(i));
                    }
                    
                } else {
                    convert(currentPath, entry.getValue());
                }
            }
            
        } else {
            // A leaf stores its text under the path built so far, so {"a":{"b":"x"}} gives a.b=x;
            // getTextValue yields null for non-text leaves such as numbers.
            values.put(parentPath, parent.getTextValue());
        }
    }

}
