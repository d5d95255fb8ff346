/*
 * Lists the plug-in framework components that log entries can be filtered by, each with display
 * text, a numeric code and a localization key. Two static maps built when the class loads give
 * text by code and localization key by text, and a scan of values() gives the constant by code.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

public enum PluginLogComponentEnum implements IsSerializable {
    ALL("",0,"epgPluginLogAll"),
    PLUGIN_FRAMEWORK("Plug-in Framework", 1,"epgPluginLogFramework"),
    PLUGIN("Plug-in", 2, "epgPluginLogPlugin"),
    UI("User Interface", 3, "epgPluginLogUI"),
    WORKFLOW("Workflow", 4, "epgPluginLogWorkflow"),
    INGEST("Ingest", 5, "epgPluginLogIngest"),
    MERGE("Merge", 6, "epgPluginLogMerge"),
    MERGE_DATA_FOR_EXPORT("Merge data for exporting", 7, "epgPluginLogMergeForExport"),
    EXPORT_TO_XML("Export to XML", 8, "epgPluginLogExport"),
    VALIDATION_RULES("Validation Rules", 9, "epgPluginLogValidation"),
    NORMALIZATION_RULES("Normalization Rules", 10, "epgPluginLogNormalization"),
    PUBLISH("Publish", 11, "epgPluginLogPublish"),
    SYSTEM("System", 12, "epgPluginLogSystem"),
    ARCHIVE("Archive Ingested Files", 13, "epgPluginLogArchive");
    
    private PluginLogComponentEnum(){};
    
    /**
     * Codes run 0 to 13 with no repeats, which valueMap relies on; a repeated code would keep only
     * the text of the later constant.
     */
    private PluginLogComponentEnum(String text, int value,String key) {
        this.text = text;
        this.value=value;
        this.localizedKey=key;
    }
    
    /**
     * Static initializers run in source order after the enum constants, so both maps exist and
     * values() is complete when the block below fills them.
     */
    private static Map<Integer, String> valueMap = new HashMap<Integer, String>();
    private static Map<String, String> localizedKeyMap = new HashMap<String, String>();
    
    static {
        for (PluginLogComponentEnum component : PluginLogComponentEnum.values()) {
            valueMap.put(component.value, component.text);
            localizedKeyMap.put(component.text, component.localizedKey);
        }
    }
    
    /**
     * Looks up the exact stored text, so "Ingest" gives "epgPluginLogIngest" while "ingest" gives
     * null.
     */
    public static String getLocalizedKyByText(String text) {
        return localizedKeyMap.get(text);
    }
    
    public static String getTextByValue(int value) {
        return valueMap.get(value);
    }
    
    /**
     * Scans every constant in declaration order, so 5 yields INGEST; a code outside 0 to 13 yields
     * null.
     */
    public static PluginLogComponentEnum getEnumByValue(int value) {
        PluginLogComponentEnum[] enums = values();

        for (PluginLogComponentEnum e : enums) {
            if (value == e.getValue()) {
                return e;
            }
        }

        return null;
    }
    
    public String toString() {
        return this.text;
    }
    
    public int getValue() {
        return this.value;
    }
    
    public String getLocalizedKey(){
        return localizedKey;
   }
    private String localizedKey;
    private String text;
    private int value;
}
