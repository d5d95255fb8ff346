/*
 * Labels an endpoint as major or backup, each with display text and a rank, 1 for major and 2 for
 * backup.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum EndpointFeatureTypeEnum {
    major("Major", 1), backup("Backup", 2);
    private String text;
    private int order;

    private EndpointFeatureTypeEnum(String text, int order) {
        this.text = text;
        this.order = order;
    }

    @Override
    public String toString() {
        return this.text;
    }

    public String getName() {
        return this.text;
    }

    public int getOrder() {
        return this.order;
    }

    public static EndpointFeatureTypeEnum getEnumByValue(String value) {
        for (EndpointFeatureTypeEnum type : EndpointFeatureTypeEnum.values()) {
            // Case-sensitive match on the display text: Major gives major, while major or null
            // gives null.
            if (type.text.equals(value)) {
                return type;
            }
        }

        return null;
    }
}
