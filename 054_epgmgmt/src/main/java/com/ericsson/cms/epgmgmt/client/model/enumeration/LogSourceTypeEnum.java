/*
 * Lists plug-in log source filters, each with display text, a numeric code and a localization key,
 * and converts codes back to text, names or constants. A static map filled at class load serves
 * getTextByValue, while the other two lookups use fixed switches.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

public enum LogSourceTypeEnum implements IsSerializable {
    ALL("",0,"epgPluginLogAll"),
    PROVIDER("EPG Provider", 1,"epgProvider"),
    PUBLISHER("EPG Receiver", 2,"epgReceiver");
    
    /**
     * The static block below fills this map after every constant exists, so code 1 maps to "EPG
     * Provider". An unknown code returns null.
     */
    private static Map<Integer, String>  valueMap= new HashMap<Integer, String>();
    static {
        
        for (LogSourceTypeEnum type : LogSourceTypeEnum.values()) {
            valueMap.put(type.value, type.text);
        }
    }
    
    private LogSourceTypeEnum(){};
    
    private LogSourceTypeEnum(String text, int value,String key) {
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
    
    /**
     * Code 0 and every unknown code give the constant name "ALL", while codes 1 and 2 give display
     * text instead of a name.
     */
    public static String getEnumNameByValue(int value) {
        switch (value) {
            case 0:return ALL.name();
            case 1:return "EPG Provider";
            case 2:return "EPG Receiver";
            default:return ALL.name();
        }
    }
    
    public static LogSourceTypeEnum getEnumByValue(int value) {
        switch (value) {
            case 0:return ALL;
            case 1:return PROVIDER;
            case 2:return PUBLISHER;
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
