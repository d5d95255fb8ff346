/*
 * Converts entity mappings between the persistence model and the UI model, field by field. The
 * conversion runs both ways, and both directions collapse data types to five shared constants.
 * mergeEntityMappings overlays partner-level display names onto global mappings in place.
 * getUiUserDataMappings chains a filter on names containing "UserData", the UI conversion, and
 * removeDisplayNameTablePrefix to give display names without their "Schedule/" or "Program/" part.
 * sortUserDataMappings then orders such a list by display order. The only shared state is the
 * static, read-only prefix map.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiEntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EntityMappingUtil {

    /**
     * Keys are table names as passed to removeDisplayNameTablePrefix, and values are the
     * display-name prefixes without the slash. For example, table "SCHEDULE" strips "Schedule/".
     * Lookup is case-sensitive, so "Schedule" as a table name matches nothing.
     */
    private static final Map<String, String> userDataPrefixMapping = new HashMap<String, String>();
    static {
        userDataPrefixMapping.put("SCHEDULE", "Schedule");
        userDataPrefixMapping.put("PROGRAM", "Program");
    }
    
    private EntityMappingUtil() {}

    /**
     * The result has the same size and order as the global list and holds the same global objects,
     * now carrying partner display names where a match exists. An empty partner list returns the
     * globals unchanged in a new list.
     */
    public static List<EntityMapping> mergeEntityMappings(List<EntityMapping> gloablEntityMappingsList, 
            List<EntityMapping> entityMappingsList) {
        List<EntityMapping> mergedEntityMappingsList = new ArrayList<EntityMapping>();
        for (EntityMapping em : gloablEntityMappingsList) {
            mergedEntityMappingsList.add(getEntityMapping(entityMappingsList, em));
        }
        
        return mergedEntityMappingsList;
    }
    
    /**
     * Runs through the list to find a EntityMapping with a matching name and tableName
     * and if it finds one copies its display name onto the global mapping
     * @param partnerLevelEntityMappingsList
     * @param globalEntityMapping
     * @return the global mapping
     */
    public static EntityMapping getEntityMapping(List<EntityMapping> partnerLevelEntityMappingsList, EntityMapping globalEntityMapping) {
                
        // Matching needs both name and table name to be equal. Only the first match is used
        // because of the break, so a later duplicate partner entry is ignored.
        for(EntityMapping partnerEm : partnerLevelEntityMappingsList) {
            if (partnerEm.getName().equals(globalEntityMapping.getName()) && partnerEm.getTableName().equals(globalEntityMapping.getTableName())) {
                globalEntityMapping.setDisplayName(partnerEm.getDisplayName());
                break;
            }
        }
        return globalEntityMapping;
    }
    
    /**
     * Create UiEntityMapping from EntityMapping
     */
    public static List<UiEntityMapping> createUiEntityMappings(List<EntityMapping> mappings) {
        // A null input gives an empty list rather than null. A null element still yields a null
        // entry, because createUiEntityMapping returns null for it.
        List<UiEntityMapping> list = new ArrayList<UiEntityMapping>();
        if ( mappings == null ) {
            return list;
        }
        for ( EntityMapping mapping : mappings ) {
            UiEntityMapping uiMapping = createUiEntityMapping(mapping);
            list.add(uiMapping);
        }
        return list;
    }

    public static UiEntityMapping createUiEntityMapping(EntityMapping mapping) {
        if ( mapping == null ) {
            return null;
        }
        UiEntityMapping uiMapping = new UiEntityMapping();

        uiMapping.setId(mapping.getId());
        uiMapping.setName(mapping.getName());
        uiMapping.setTableName(mapping.getTableName());
        uiMapping.setColumnName(mapping.getColumnName());
        uiMapping.setAltColumnName1(mapping.getAltColumnName1());
        uiMapping.setAltColumnName2(mapping.getAltColumnName2());
        uiMapping.setAltColumnValue1(mapping.getAltColumnValue1());
        uiMapping.setAltColumnValue2(mapping.getAltColumnValue2());
        uiMapping.setMaxLength(mapping.getMaxLength());
        
        // A null data type and any constant other than Int, DateTime, Boolean or Float both end up
        // as String. The reverse conversion in createEntityMapping follows the same rule.
        if ( mapping.getDataType() != null ) {
            UiEntityMappingDataTypeEnum dataType = null;
            
            switch (mapping.getDataType()) {
                case Int:
                    dataType = UiEntityMappingDataTypeEnum.Int;
                    break;
                case DateTime:
                    dataType = UiEntityMappingDataTypeEnum.DateTime;
                    break;
                case Boolean:
                    dataType = UiEntityMappingDataTypeEnum.Boolean;
                    break;
                case Float:
                    dataType = UiEntityMappingDataTypeEnum.Float;
                    break;
                default:
                    dataType = UiEntityMappingDataTypeEnum.String;
                    break;
            }
            uiMapping.setDataType(dataType);
        } else {
            uiMapping.setDataType(UiEntityMappingDataTypeEnum.String);
        }

        // The display name comes from EntityMappingConstants rather than being copied from the
        // entity. The original display name is looked up by mapping name, so the UI keeps both
        // values.
        uiMapping.setDisplayName(EntityMappingConstants.fromEntity(mapping));
        uiMapping.setOriginalDisplayname(EntityMappingConstants.getString(mapping.getName()));
        uiMapping.setAllowAsCriteria(mapping.isAllowAsCriteria());
        uiMapping.setAllowAsPredicate(mapping.isAllowAsPredicate());
        uiMapping.setDisplayOrder(mapping.getDisplayOrder());
        uiMapping.setPartnerId(mapping.getPartnerId());
        
        return uiMapping;
    }

    /**
     * Create EntityMapping from UIEntityMapping
     * 
     */
    public static List<EntityMapping> createEntityMappings(List<UiEntityMapping> entityMappings) {
        // Unlike createUiEntityMappings, there is no null check on the list itself. Null elements
        // become null entries.
        List<EntityMapping> list = new ArrayList<EntityMapping>();
        for ( UiEntityMapping uiMapping : entityMappings ) {
            EntityMapping mapping = createEntityMapping(uiMapping);
            list.add(mapping);
        }
        return list;
    }

    public static EntityMapping createEntityMapping(UiEntityMapping uiMapping) {
        if ( uiMapping == null ) {
            return null;
        }
        EntityMapping mapping = new EntityMapping();

        mapping.setId(uiMapping.getId());
        mapping.setName(uiMapping.getName());
        mapping.setTableName(uiMapping.getTableName());
        mapping.setColumnName(uiMapping.getColumnName());
        mapping.setAltColumnName1(uiMapping.getAltColumnName1());
        mapping.setAltColumnName2(uiMapping.getAltColumnName2());
        mapping.setAltColumnValue1(uiMapping.getAltColumnValue1());
        mapping.setAltColumnValue2(uiMapping.getAltColumnValue2());
        mapping.setMaxLength(uiMapping.getMaxLength());
        // The display name is derived from the UI object through EntityMappingConstants, mirroring
        // how createUiEntityMapping sets it.
        mapping.setDisplayName(EntityMappingConstants.fromUi(uiMapping));

        if ( uiMapping.getDataType() != null ) {
            EntityMappingDataTypeEnum dataType = null;
            
            switch (uiMapping.getDataType()) {
                case Int:
                    dataType = EntityMappingDataTypeEnum.Int;
                    break;
                case DateTime:
                    dataType = EntityMappingDataTypeEnum.DateTime;
                    break;
                case Boolean:
                    dataType = EntityMappingDataTypeEnum.Boolean;
                    break;
                case Float:
                    dataType = EntityMappingDataTypeEnum.Float;
                    break;
                default:
                    dataType = EntityMappingDataTypeEnum.String;
                    break;
            }
            
            mapping.setDataType(dataType);
        } else {
            mapping.setDataType(EntityMappingDataTypeEnum.String);
        }
        mapping.setAllowAsCriteria(uiMapping.isAllowAsCriteria());
        mapping.setAllowAsPredicate(uiMapping.isAllowAsPredicate());
        mapping.setDisplayOrder(uiMapping.getDisplayOrder());
        mapping.setPartnerId(uiMapping.getPartnerId());
        
        return mapping;
    }
      
    

    /**
     * Sort UserData fields by display order
     * 
     * @param userDataMappings
     */
    public static void sortUserDataMappings(List<UiEntityMapping> userDataMappings) {
        // Sorts in place in ascending display order. Collections.sort is stable, so entries with
        // equal display order keep their relative order.
        Collections.sort(userDataMappings, new Comparator<UiEntityMapping>() {
            @Override
            public int compare(UiEntityMapping o1, UiEntityMapping o2) {
                return o1.getDisplayOrder() - o2.getDisplayOrder();
            }
        });
    }
    
    /**
     * Get UserData fields
     * 
     * @param entityMappings - mappings whose name contains "UserData" are taken
     * @param tableName - table whose prefix is removed from the display names
     * @return the UserData fields as UI mappings
     */
    public static List<UiEntityMapping> getUiUserDataMappings(List<EntityMapping> entityMappings, String tableName) {
        ArrayList<EntityMapping> userDataMappings = new ArrayList<EntityMapping>();
        for (EntityMapping entityMapping : entityMappings) {
            // The match is a case-sensitive substring test on the name. Names like "MyUserData2"
            // are taken, while "userdata" is not.
            if (entityMapping.getName().contains("UserData")) {
                userDataMappings.add(entityMapping);
            }
        }
        
        List<UiEntityMapping> uiUserDataMappings = new ArrayList<UiEntityMapping>();
        for (EntityMapping entityMapping : userDataMappings) {
            UiEntityMapping uiEntityMapping = EntityMappingUtil.createUiEntityMapping(entityMapping);
            
            // Prefix stripping happens after conversion, so it works on the display name that
            // createUiEntityMapping produced.
            removeDisplayNameTablePrefix(tableName, uiEntityMapping);
            
            uiUserDataMappings.add(uiEntityMapping);
        }
        return uiUserDataMappings;
    }

    /**
     * Remove table prefix (Schedule / Program) in UserData field display name
     */
    public static void removeDisplayNameTablePrefix(String tableName, UiEntityMapping uiEntityMapping) {
        // Table names missing from the map leave the display name untouched. String.replace
        // removes every occurrence of the prefix, not just a leading one. For example, with
        // "PROGRAM", "Program/UserData1" becomes "UserData1". For a known table, the display name
        // must be non-null.
        if (userDataPrefixMapping.containsKey(tableName)) {
            uiEntityMapping.setDisplayName(uiEntityMapping.getDisplayName().replace(userDataPrefixMapping.get(tableName) + "/", ""));
        }
    }
}
