/*
 * Builds the key strings under which title fields are indexed, turns search hits back into rows of
 * formatted values, derives a field's data type from its key, maps index types to index and type
 * names, and writes values into an XContentBuilder document. The usual read path is
 * buildFieldKeys, which turns the chosen columns into keyed FieldInfo entries through
 * createElasticSearchKey, then createSearchRow, which looks up each key in a hit and formats its
 * values with processField and processValue. All members are static and hold no mutable state.
 */
package com.ericsson.cms.search.util;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHitField;
import org.springframework.util.CollectionUtils;

public class ElasticSearchUtil {

    /** for logging */
    private static Logger logger = Logger.getLogger(ElasticSearchUtil.class);
        
    private ElasticSearchUtil() {
        // prevent instantiation
    }    
    
    private static final String INDEX_MASTER_TITLES = "master_titles";
    private static final String INDEX_SITE_TITLES = "site_titles";
    private static final String INDEX_SERIES_TITLES = "series_titles";
    private static final String INDEX_SEASONS = "seasons";
    
    private static final String INDEX_TYPE_TITLE = "title";
    private static final String INDEX_TYPE_SEASON = "season";
    
    private static final String DEFAULT_DATA_TYPE_STRING = "string";
            
    /**
     * An empty or null asset path returns the field path unchanged; otherwise the asset path is
     * upper-cased and given a leading slash, so "package" becomes "/PACKAGE".
     */
    public static String createElasticSearchKey(String assetPath, String fieldPath) {
        
        if (assetPath == null || assetPath.isEmpty()) {
            return fieldPath;
        }
        
        assetPath = assetPath.toUpperCase();
        if (!assetPath.startsWith("/")) {
            assetPath = "/" + assetPath;
        }
                      
        String path = null;
            
        if (fieldPath.startsWith("/Fields/CustomFields")) {
            // custom field
            int idx1 = fieldPath.indexOf('[');
            int idx2 = fieldPath.indexOf(']');                
            // When either bracket is missing or they are out of order, path stays null and null is
            // returned.
            if (idx1 > 0 && idx2 > idx1) {
                // The offset 7 skips "[@name=" after the opening bracket, so
                // "/Fields/CustomFields/CustomField[@name=Genre]/@value" with asset "/PACKAGE"
                // yields "/PACKAGE/CustomFields/Genre".
                String name = fieldPath.substring(idx1+7, idx2);
                path = assetPath + "/CustomFields/" + name;
            }
            
        } else {
            // standard field                            
            if (fieldPath != null && fieldPath.indexOf('@') >= 0) {
                // remove attribute
                fieldPath = fieldPath.replace("@", "");
            }   
            
            // With the '@' removed, "/Fields/Title/@value" under "/PACKAGE" becomes
            // "/PACKAGE/Fields/Title/value".
            path = assetPath + fieldPath;
        }
                                    
        return path;
    }
            
    /**
     * Site 5 gives "/siteStatus/5".
     */
    public static String createSiteStatusKey(int siteId) {
        final String statusKey = "/siteStatus/" + siteId;
        return statusKey;
    }
    
    /**
     * Site 5 gives "/siteStatus/5/updatedTime".
     */
    public static String createSiteStatusUpdatedTimeKey(int siteId) {
        final String updatedTimeKey = "/siteStatus/" + siteId + "/updatedTime";
        return updatedTimeKey;
    }
    
    /**
     * build field keys
     * @param fields
     * @return list of field key mappings 
     */
    public static List<SearchParameters.FieldInfo> buildFieldKeys(final List<SearchColumn> fields) {
        // A null column list gives an empty list, and columns with no field name are skipped, so
        // positions in the result need not match positions in the input.
        List<SearchParameters.FieldInfo> list = new ArrayList<>();
        
        if (fields == null) {
            return list;
        }
        
        for (SearchColumn column : fields) {
            
            String fieldPath = column.getFieldName();
            String assetPath = column.getSectionType();
            
            if (fieldPath == null) {
                continue;
            }
                        
            SearchParameters.FieldInfo field = new SearchParameters.FieldInfo();
            field.setKey(createElasticSearchKey(assetPath, fieldPath));
            field.setDataType(column.getDataType());
            list.add(field);
        }
        
        return list;
    }
    
    /**
     * build field keys
     * @param fields
     * @return list of field key mappings 
     */
    public static List<SearchParameters.FieldInfo> buildFieldKeys(final List<SearchColumn> fields, final int siteId) {
        List<SearchParameters.FieldInfo> list = new ArrayList<>();
        
        if (fields == null) {
            return list;
        }
        
        for (SearchColumn column : fields) {
            
            String fieldPath = column.getFieldName();
            
            // A site-level "status" column is read from the per-site key instead, e.g.
            // "/siteStatus/5" for site 5, which then still goes through createElasticSearchKey
            // with the column's section type.
            if ("status".equals(column.getFieldName())) {
                if (column.getFieldType() == FieldType.SITE) {
                    // site status
                    fieldPath = createSiteStatusKey(siteId);
                }
            }
            
            String assetPath = column.getSectionType();
            
            if (fieldPath == null) {
                continue;
            }
                        
            SearchParameters.FieldInfo field = new SearchParameters.FieldInfo();
            field.setKey(createElasticSearchKey(assetPath, fieldPath));
            field.setDataType(column.getDataType());
            list.add(field);
        }
        
        return list;
    }
     
    /**
     * Returns one value per search field, in the order of searchFields, so row columns line up
     * with the requested keys.
     */
    public static TitleSearchResult.SearchRow createSearchRow(final List<SearchParameters.FieldInfo> searchFields, final SearchHit hit) {
        if (hit == null) {
            throw new IllegalArgumentException("SearchHit is null");
        }
        
        long titleId = 0;
        try {
            // The hit id must parse as a long; otherwise a RuntimeException carrying that id is
            // thrown.
            titleId = Long.parseLong(hit.getId());
        } catch(Exception ex) {
            throw new RuntimeException("Invalid title id " + hit.getId());
        }
        List<Object> values = new ArrayList<>();
        
        if (searchFields != null) {
            Object value;
            List<Object> hitValues;
            
            for (SearchParameters.FieldInfo searchField : searchFields) {
                 
                // The "id" key is answered from the hit id itself, as a string, rather than from a
                // stored field.
                if ("id".equals(searchField.getKey())) {
                    values.add(hit.getId());
                    continue;
                }                
                 
                // A key the hit does not hold gives null values, which processField turns into an
                // empty string.
                SearchHitField hitField = hit.field(searchField.getKey());
                
                hitValues = (hitField == null ? null : hitField.getValues());
                
                // process the field and convert to string
                value = processField(searchField, hitValues);
                                
                // add this value
                values.add(value);
            }
        }
        
        return new TitleSearchResult.SearchRow(titleId, values);
    }
    
    /**
     * Null or empty values give "", a single value gives a String, and several give a List of
     * Strings, so one column can hold different types across rows.
     */
    private static Object processField(final SearchParameters.FieldInfo searchField, final List<Object> hitValues ) {
        
        if (CollectionUtils.isEmpty(hitValues)) {
            return "";
        } 
        else if (hitValues.size() == 1) {
            return processValue(hitValues.get(0), searchField.getDataType());
        } 
        else {
            List<String> list = new ArrayList<>();
            String value;
            
            for (Object obj : hitValues) {
                value = processValue(obj, searchField.getDataType());
                list.add(value);
            }   
            
            return list;
        }            
    }
    
    private static String processValue(final Object value, final String dataType) {
        
        // "time" is matched ignoring case but "date" only in lower case; any other type falls
        // through to toString.
        if ("time".equalsIgnoreCase(dataType)) {
            
            String strValue = value.toString();
            Date date = PredicateBuilderDate.parseElasticSearchDateString(strValue);
            // When the stored string cannot be parsed as a date, it is returned as stored.
            if (date != null) {
                strValue = GlobalDateFormatUtil.formatTime(date, "HH:mm:ss");                 
            }
            return strValue;
        }
        else if ("date".equals(dataType)) {
            
            String strValue = value.toString();
            Date date = PredicateBuilderDate.parseElasticSearchDateString(strValue);
            if (date != null) {
                strValue = GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd HH:mm:ss");                 
            }
            return strValue;    
        }           
                
        return value.toString();
    }
    
    /**
     * Keys are matched by their markers, and each marker must come after the asset prefix (index
     * above zero); a type unknown to the mapping falls back to "string".
     */
    public static String getDataType(final String esPath) {
                            
        if (esPath == null) {
            return null;
        }
                               
        int idx = esPath.indexOf("/Fields/");
        if (idx > 0) {
            // "/PACKAGE/Fields/Title/value" is looked up as "/Fields/Title/value".
            final String fieldPath = esPath.substring(idx);
            DataTypeMappingReader dataTypeMapping = DataTypeMappingReader.getInstance();
            String dataType = dataTypeMapping.determineDataType(fieldPath);         
            return (dataType == null ? DEFAULT_DATA_TYPE_STRING : dataType);
        }
         
        idx = esPath.indexOf("/CustomFields/");
        if (idx > 0) {
            // The custom field form is rebuilt for the lookup: "/PACKAGE/CustomFields/Genre"
            // becomes "/CustomFields/CustomField[@name=Genre]/@value".
            final String customFieldName = esPath.substring(idx + "/CustomFields/".length());         
            final String fieldPath = "/CustomFields/CustomField[@name=" + customFieldName + "]/@value";
            DataTypeMappingReader dataTypeMapping = DataTypeMappingReader.getInstance();
            String dataType = dataTypeMapping.determineDataType(fieldPath);         
            return (dataType == null ? DEFAULT_DATA_TYPE_STRING : dataType);
        }
        
        // check for system field types
        if ("createDate".equals(esPath) || "lastModifiedTime".equals(esPath)) {
            return "date";
        }
        
        return DEFAULT_DATA_TYPE_STRING;
    }
    
    public static ElasticSearchIndexType getTitleType(Title title) throws Exception {
        
        if (title == null) {
            throw new IllegalArgumentException("Title is null.");
        }
                
        // A title with no original id is judged by its root asset type: SERIES gives SERIES and
        // PACKAGE gives MASTER, both ignoring case, and any other type or a missing root throws.
        if (title.getOriginalId() == null) {

            Asset root = title.getAsset();
            if (root == null) {
                String msg = "Title root asset is NULL for titleId = " + title.getId();
                throw new Exception(msg);
            }

            String rootAssetType = root.getAssetType();        
            if ("SERIES".equalsIgnoreCase(rootAssetType)) {
                return ElasticSearchIndexType.SERIES;
            }
            else if ("PACKAGE".equalsIgnoreCase(rootAssetType)) {
                return ElasticSearchIndexType.MASTER;
            } else {
                String msg = "Could not determine title type for titleId = " + title.getId();
                logger.error(msg);
                throw new Exception(msg);
            }
        }
        else {
            // Any title with an original id is a SITE title, whatever its asset.
            return ElasticSearchIndexType.SITE;
        }         
    }
        
    /**
     * Date values become strings with milliseconds, e.g. "2020-01-31T10:15:00.000" shape; any
     * other value is returned unchanged.
     */
    public static Object processDate(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            final Date date = (Date) value;
            String s = GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd'T'HH:mm:ss.SSS");
            return s;
        }
        return value;
    }
    
    /**
     * add field
     * @param bld
     * @param key
     * @param value 
     */
    public static void addField(final XContentBuilder bld, final String key, final Object value) {
        // Null values are skipped, so the key is left out of the document rather than written as
        // null.
        if (value == null ) {
            return;
        }
        try {
            // Errors from the builder are logged and not rethrown, so the caller keeps building
            // the rest of the document.
            bld.field(key, processDate(value));
        } catch (Exception ex) {
            logger.error("Cannot add field", ex);
        }
    }
    
    /**
     * add array field
     * @param bld
     * @param key
     * @param list
     */
    public static void addArray(final XContentBuilder bld, final String key, final List list) {
        // The flag is true only between a successful startArray and the normal endArray, so the
        // catch block closes the array only when it was opened and not yet closed, keeping the
        // builder's nesting balanced.
        boolean open = false;
        try {
            bld.startArray(key);
            open = true;
            for (Object value : list) {
                bld.value(value);
            }
            // Cleared before endArray so that a failing endArray is not attempted a second time in
            // the catch block.
            open = false;
            bld.endArray();
        } catch (Exception ex) {
            logger.error("Cannot add field", ex);
            if (open) {
                try {
                    bld.endArray();
                } catch (Exception e) {
                    logger.error("Cannot close array", e);
                }
            }
        }
    }
                
    /**
     * get elastic search index name
     * @param indexType
     * @return index name
     */
    public static String getElasticSearchIndexName(final ElasticSearchIndexType indexType) {
        
        if (indexType == null) {
            throw new IllegalArgumentException("ElasticSearchIndexType is NULL.");
        }
        
        // Each of the four enum values has its own index; the null after the switch is reached
        // only for a value not listed here.
        switch (indexType) {
            case MASTER: return INDEX_MASTER_TITLES;
            case SITE: return INDEX_SITE_TITLES;
            case SERIES: return INDEX_SERIES_TITLES;
            case SEASON: return INDEX_SEASONS;
        }
        
        // shouldn't get here
        return null;
    }
            
    /**
     * get elastic search index type name
     * @param indexType
     * @return index type name
     */
    public static String getElasticSearchTypeName(final ElasticSearchIndexType indexType) {
        
        if (indexType == null) {
            throw new IllegalArgumentException("ElasticSearchIndexType is NULL.");
        }
        
        // SEASON documents use the "season" type; every other index type uses "title".
        if (indexType == ElasticSearchIndexType.SEASON) {
            return INDEX_TYPE_SEASON;
        } else {
            return INDEX_TYPE_TITLE;
        }        
    }
              
}
