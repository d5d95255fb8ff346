/*
 * Names the two partner types, each with display text, which toString returns, and a localisation
 * key. fromValue matches on that display text ("EPG Provider" or "EPG Receiver"), not on the
 * constant names, and throws IllegalArgumentException otherwise. The table prefix is "EXP_" for
 * Receiver and "STG_" for Provider.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum PartnerTypeEnum{

    Provider("EPG Provider", "epgProvider"),
    Receiver("EPG Receiver", "epgReceiver"),
    ;

    private String text;

    private String localizeKey;

    PartnerTypeEnum(String text,  String localizeKey){
        this.text = text;
        this.localizeKey = localizeKey;
    }

    public String getLocalizeKey() {
        return this.localizeKey;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public String getTablePrefixByPartnerType(){
        if (this == Receiver) {
            return "EXP_";
        } else if (this == Provider) {
            return "STG_";
        }
        return null;
    }
    public static PartnerTypeEnum fromValue(String partnerType){
        for (PartnerTypeEnum type : PartnerTypeEnum.values()) {
            if (type.toString().equals(partnerType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknow enumeration value [" + partnerType + "]");
    }
}
