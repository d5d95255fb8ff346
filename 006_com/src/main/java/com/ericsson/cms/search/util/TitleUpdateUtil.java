package com.ericsson.cms.search.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for updating elastic search entries 
 *
 */
public class TitleUpdateUtil {

    private TitleUpdateUtil() {
        // for util class
    }
    
    /**
     * replace source document with new field values
     * @param oldSource
     * @param newFields
     * @return source 
     */
    public static String updateSource(final String oldSource, final Map<String, UpdateFieldInfo> newFields) throws Exception {
        
        if (oldSource == null) {
            throw new Exception("Source is null");
        }
        
        // split by metdata
        int metadataStart = oldSource.indexOf("\"/PACKAGE");
        if (metadataStart < 0) {
            throw new Exception("Could not find metadata start");
        }
                
        // get old fields
        List<UpdateFieldInfo> fields = parseNonMetadataFields(oldSource);
        
        // replace wih new fields
        updateFields(fields, newFields);
        
        // create non-metadata part
        String nonMetadataFragment = createNonMetadataDocFragment(fields);
        
        // get the metadata part
        String metadataFragment = oldSource.substring(metadataStart);
        
        return nonMetadataFragment + metadataFragment;
    }
    
    /**
     * remove field with specified key from source document
     * @param oldSource
     * @param keyToDelete
     * @return source 
     */
    public static String deleteFromSource(final String oldSource, final String keyToDelete) throws Exception {
        
        if (oldSource == null) {
            throw new Exception("Source is null");
        }
        
        // split by metdata
        int metadataStart = oldSource.indexOf("\"/PACKAGE");
        if (metadataStart < 0) {
            throw new Exception("Could not find metadata start");
        }
        
        // get old fields
        List<UpdateFieldInfo> fields = parseNonMetadataFields(oldSource);
        
        // delete specified field
        deleteField(fields, keyToDelete);
        
        // create non-metadata part
        String nonMetadataFragment = createNonMetadataDocFragment(fields);
        
        // get the metadata part
        String metadataFragment = oldSource.substring(metadataStart);
        
        return nonMetadataFragment + metadataFragment;
    }
    
    /**
     * create non metadata document fragment which will be a list of non-metadata key-value pairs
     * @param fields
     * @return string
     */
    public static String createNonMetadataDocFragment(List<UpdateFieldInfo> fields) {
        
        // The fragment is left open: it is "{", then one line per field ending in a comma, with no
        // closing brace. The metadata text appended after it finishes the object. A field with key
        // "id" and unquoted value "42" becomes "  \"id\" : 42,".
        StringBuilder bld = new StringBuilder("{\n");
        for (UpdateFieldInfo field : fields) {
            bld.append("  ");
            bld.append(quote(field.key));
            bld.append(" : ");
            if (field.quote) {
                bld.append(quote(field.value));
            } else {
                bld.append(field.value);
            }
            bld.append(",\n");
        }
        bld.append("  ");
        
        return bld.toString();
    }
    
    /**
     * add quotes to string
     * @param str
     * @return string
     */
    private static String quote(String str) {
        String escaped = str == null ? null : str.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + escaped + "\"";
    }
    
    /**
     * parse the non-metadata fields from the source
     * @param source
     * @throws Exception
     */
    public static List<UpdateFieldInfo> parseNonMetadataFields(final String source) throws Exception {
        
        List<UpdateFieldInfo> fields = new ArrayList<>();
        
        JsonFactory jfactory = new JsonFactory();

        /*** read from string ***/
        JsonParser  parser   = jfactory.createParser(source);       
        
        /** Loop through each token **/
        JsonToken token = null;
        // Reading stops at the first END_OBJECT or the first "/PACKAGE" key, so only leading
        // fields are collected.
        while( (token = parser.nextToken())!= JsonToken.END_OBJECT) {
            
            if (token == JsonToken.FIELD_NAME) {
                
                String key = parser.getCurrentName(); 
                   
                // check for metadata field  
                if (key.startsWith("/PACKAGE")) {
                    // reached end of non-metadata fields
                    break;
                }
                                                
                // get the value
                token = parser.nextToken();
                                
                // check for simple types
                
                if (token == null) {
                    throw new Exception("Could not get value for field: " + key);
                }
                                
                else if (token == JsonToken.VALUE_STRING) {
                    UpdateFieldInfo field = new UpdateFieldInfo(key, parser.getText(), true);
                    fields.add(field);
                } 
                
                else if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT
                        || token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE || token == JsonToken.VALUE_NULL) {
                    UpdateFieldInfo field = new UpdateFieldInfo(key, parser.getText(), false);
                    fields.add(field);
                }
                
                // check for array types   
                else if (token == JsonToken.START_ARRAY) {
                    
                    StringBuilder buffer = new StringBuilder();
                    buffer.append(parser.getText());
                    
                    token = parser.nextToken();
                    // Elements are joined with commas and no spaces, so [1, 2] is stored as
                    // "[1,2]". The comma is added only when another element follows.
                    while (token != JsonToken.END_ARRAY) {
                        buffer.append(token == JsonToken.VALUE_STRING ? quote(parser.getText()) : parser.getText());
                        token = parser.nextToken();
                        if (token != JsonToken.END_ARRAY) {
                            buffer.append(",");
                        }
                    }                                        
                    buffer.append(parser.getText());
                    
                    UpdateFieldInfo field = new UpdateFieldInfo(key, buffer.toString(), false);
                    fields.add(field);
                }
                else {
                    // ? unexpected token
                    throw new Exception("Could not get value for field: " + key);
                }
            }
        }
        
        return fields;
    }
    
    /**
     * replace existing non-metadata fields with new field values
     * @param fields
     * @param newFields 
     */
    public static void updateFields(List<UpdateFieldInfo> fields, Map<String, UpdateFieldInfo> newFields) {
        
        // Matched fields take the new value but keep their own quote flag. Matched keys are
        // removed from the caller's map. Unmatched new fields are appended at the end in the map's
        // iteration order.
        if (fields == null || newFields == null || newFields.isEmpty()) {
            return;
        }
                
        UpdateFieldInfo newField;
        for (UpdateFieldInfo field : fields) {
            newField = newFields.get(field.key);
            if (newField != null) {
                // replace value
                field.value = newField.value;
                newFields.remove(field.key);
                if (newFields.isEmpty()) {
                    // we're done
                    return;
                }
            }
        }
        
        // process the remaining fields
        for (UpdateFieldInfo field : newFields.values()) {
            fields.add(field); 
        }        
    }
    
    /**
     * remove the non-metadata field with the given key
     * @param fields
     * @param keyToRemove 
     */
    public static void deleteField(List<UpdateFieldInfo> fields, final String keyToRemove) {
        
        if (fields == null || keyToRemove == null) {
            return;
        }
                        
        Iterator<UpdateFieldInfo> itr = fields.iterator();
        while (itr.hasNext()) {
            
            UpdateFieldInfo field = itr.next();
            // Only the first field with this key is removed, and a missing key leaves the list
            // unchanged.
            if (field.key.equals(keyToRemove)) {
                // delete key
                itr.remove();
                break;
            }            
        }                
    }
    
}
