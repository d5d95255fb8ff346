/*
 * Distinguishes provider partners from receiver partners, each with display text and a
 * localization key; TaskTypeEnum.getPartnerType returns these display texts.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum PartnerTypeEnum {
    Provider("EPG Provider", "epgProvider"), Receiver("EPG Receiver", "epgReceiver");

    private String text;
    private String localizeKey;

    private PartnerTypeEnum(String text, String key) {
        this.text = text;
        this.localizeKey = key;

    }

    public String getLocalizeKey() {
        return this.localizeKey;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public static PartnerTypeEnum fromValue(String partnerType) {
        for (PartnerTypeEnum type : PartnerTypeEnum.values()) {

            // Exact match on display text: EPG Provider gives Provider, while Provider, null or
            // any other text throws IllegalArgumentException.
            if (type.toString().equals(partnerType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknow enumeration value [" + partnerType + "]");
    }

}
