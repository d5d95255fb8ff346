/*
 * Lists log severity levels, each with display text, a numeric code and a localization key, and
 * maps them to severity icon paths. Static maps built at class load serve lookups by code, by
 * text, and by lowercase text for icons. getEnumNameByValue and getEnumByValue use switches
 * instead.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * plug-in Log severity enum
 */
public enum PluginLogSeverityEnum implements IsSerializable {
    ALL("",0,"epgPluginLogAll"),
    INFORMATION("Information", 1,"epgPluginLogInfo"),
    WARNING("Warning", 2,"epgPluginLogWarn"),
    ERROR("Error", 3,"epgPluginLogError"),
    CRITICAL("Critical", 4,"epgPluginLogCritical");
       
    /**
     * Keyed by lowercase display text. ALL has no entry, so it gets no icon.
     */
    private static Map<String, String> urlMap = new HashMap<String, String>();
    static {
        urlMap.put("information", "04-action.png");
        urlMap.put("warning", "03-minor.png");
        urlMap.put("error", "02-major.png");
        urlMap.put("critical", "01-critical.png");
    }
    
    private static Map<Integer, String> valueMap= new HashMap<Integer, String>();
    private static Map<String, String> localizedKeyMap = new HashMap<String, String>();
    static {
        // Text is the key of localizedKeyMap, so each constant's text must stay distinct or a
        // later constant's key would replace an earlier one's.
        for (PluginLogSeverityEnum severity : PluginLogSeverityEnum.values()) {
            valueMap.put(severity.value, severity.text);
            localizedKeyMap.put(severity.text, severity.localizeKey);
        }
    }
    
    private PluginLogSeverityEnum(){};
    
    private PluginLogSeverityEnum(String text, int value,String key) {
        this.text = text;
        this.value=value;
        this.localizeKey=key;
    }
    public String toString() {
        return this.text;
    }
    
    public int getValue() {
        return this.value;
    }
    
    public static String getTextByValue(int value) {
        return valueMap.get(value);
    }
    
    public static String getLocalizedKyByText(String text){
        return localizedKeyMap.get(text);
    }
    
    /**
     * An unknown code produces a descriptive string, not null; for example, 7 gives "Invalid
     * Value: 7".
     */
    public static String getEnumNameByValue(int value) {
        switch (value) {
            case 0:return ALL.name();
            case 1:return INFORMATION.name();
            case 2:return WARNING.name();
            case 3:return ERROR.name();
            case 4:return CRITICAL.name();
            default:
                return "Invalid Value: " + value;
        }
    }
    
    /**
     * Lowercases the text before the lookup, so "Warning" and "WARNING" both give
     * "cms_epgmgmt_ui/images/severity/03-minor.png". Unmatched text gives null, and null text
     * throws NullPointerException from toLowerCase.
     */
    public static String getImageUrlByText(String text) {
        String urlPrefix = "cms_epgmgmt_ui/images/severity/";
        String url = urlMap.get(text.toLowerCase());
        return url == null ? null : urlPrefix + url;
    }
        
    /**
     * An unknown code gives null here, unlike getEnumNameByValue, which returns a message.
     */
    public static PluginLogSeverityEnum getEnumByValue(int value) {
        switch (value) {
            case 0:return ALL;
            case 1:return INFORMATION;
            case 2:return WARNING;
            case 3:return ERROR;
            case 4:return CRITICAL;
            default:return null;
        }
    }
    
    public String getLocalizeKey(){
        return localizeKey;
   }
    private String localizeKey;
    private String text;
    private int value;
}
