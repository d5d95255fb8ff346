/*
 * Builds the JSON form of a setting group from a flat map of dotted paths to values, the reverse
 * of JSONToMapConverter. The constructor first scans the map keys to learn how many elements each
 * indexed path has; convert then walks the group's setting definitions recursively, rebuilding
 * nested objects and arrays and looking up each leaf by its full path.
 */
package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class SettingToJSONConverter {
    
    private static final String SETTING_PATH_SEPARATOR = ".";
    private static final String ARRAY_OPEN = "[";
    private static final String ARRAY_CLOSE = "]";
    
    private Map<String, String> settingsValues;
    private SettingGroup group;
    private ObjectMapper mapper;
    private Map<String, Integer> arrayLength;
    
    public SettingToJSONConverter(SettingGroup group, Map<String, String> values) {
        this.group = group;
        this.settingsValues = values;
        this.mapper = new ObjectMapper();
        buildComplexSettingArrayLength();
    }
    
    public ObjectNode convert() {
        ObjectNode root = mapper.createObjectNode();
        
        // A null group yields an empty object.
        if (group != null) {
            root = convert(null, group.getSettings());
        }
        
        return root;
    }
    
    
    /**
     * A path never seen with an index in the value keys gets length 0, which is cached, so its
     * array comes out empty.
     */
    protected int getComplexSettingArrayLength(String path) {
        
        Integer length = arrayLength.get(path);
        
        if (length == null) {
            length = 0;
            arrayLength.put(path, length);
        }
        
        return arrayLength.get(path).intValue();
    }
    
    
    /**
     * Each '[' in a key records the text before it as an array path and keeps the largest index
     * plus one. Keys servers[0].host, servers[2].host and servers[1].ports[3].num give servers=3
     * and servers[1].ports=4, so gaps still count toward the length.
     */
    protected void buildComplexSettingArrayLength() {
        arrayLength = new HashMap<String, Integer>();
        
        for (String key : settingsValues.keySet()) {
            int i = key.indexOf(ARRAY_OPEN, 0);
            
            while (i != -1) {
                
                String varPath = key.substring(0, i);
                Integer length = arrayLength.get(varPath);
                
                if (length == null) {
                    length = 0;
                    arrayLength.put(varPath, length);
                }
                
                // The index is the text between this '[' and the next ']'; a missing ']' or a
                // non-numeric index throws.
                String arrayIndexStr = key.substring(i + 1, key.indexOf(ARRAY_CLOSE, i));
                int arrayIndex = Integer.parseInt(arrayIndexStr);
                int arraySize = arrayIndex + 1;
                if (arraySize > length) {
                    arrayLength.put(varPath, arraySize);
                }
                
                i = key.indexOf(ARRAY_OPEN, i + 1);
            }
            
        }
        
    }
    
    
    /**
     * Builds one object node per level, keyed by each definition's short name, while values are
     * found by the full dotted path built from parent.
     */
    protected ObjectNode convert(String parent, List<SettingDefinition> settings) {
        ObjectNode node = mapper.createObjectNode();

        for (SettingDefinition def : settings) {
            
            String settingFullPath = def.getName();

            if (parent != null) {
                settingFullPath = parent + SETTING_PATH_SEPARATOR + def.getName();
            }

            if (def instanceof ComplexSetting) {

                ComplexSetting complex = (ComplexSetting) def;

                // Only nested complex settings with max unset or above 1 become arrays; a
                // top-level one, with parent null, is always a single object. Element i's children
                // use the prefix path[i], e.g. a.servers[1], matching the counted keys.
                if ((parent != null) && (complex.getMax() == null || complex.getMax() > 1)) {
                    
                    // Means that we have to iterate over the array values
                    int  arrayLength = getComplexSettingArrayLength(settingFullPath);
                    ArrayNode array = mapper.createArrayNode();
                    
                    for (int i = 0; i < arrayLength; ++i) {
                        String currentPath = settingFullPath + ARRAY_OPEN + i + ARRAY_CLOSE;
                        array.add(convert(currentPath, complex.getSettings()));
                    }
                    
                    node.put(def.getName(), array);    
                    
                } else {
                    // do the conversion normally
                    node.put(def.getName(), convert(settingFullPath, complex.getSettings()));
                }

            } else {
                // A plain setting takes the value under its full path; an absent path gives null.
                node.put(def.getName(), settingsValues.get(settingFullPath));
            }

        }

        return node;
    }

}
