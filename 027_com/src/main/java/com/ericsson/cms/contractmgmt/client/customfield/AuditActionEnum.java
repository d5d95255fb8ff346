/*
 * Defines four audit actions, each pairing a display text with a numeric code in steps of ten;
 * getTextByValue maps a code back to a label through its own switch, not through the constants'
 * texts.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

public enum AuditActionEnum {

    CREATE("Create", new Long(10)),
    DELETE("Delete", new Long(20)),

    DELETE_CASCADE("Delete-CAscade", new Long(30)),
    UPDATE("Update", new Long(40));

    private String text;
    private Long value;

    private AuditActionEnum(String text, Long value) {
        this.text = text;
        this.value = value;
    }

    private AuditActionEnum() {
    }

    /**
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * @return the value
     */
    public Long getValue() {
        return value;
    }

    public static String getTextByValue(Long value) {
        String status = "";

        // The switch uses the code's int value, so a null argument throws NullPointerException;
        // for example, 30 yields "Delete Cascade".
        switch (value.intValue()) {
        case 10:
            status = "Create";
            break;
        case 20:
            status = "Delete";
            break;
        case 30:
            status = "Delete Cascade";
            break;
        case 40:
            status = "Update";
            break;
        // Any other code, such as 50, yields "Invalid Value: 50".
        default:
            status = "Invalid Value: " + value.toString();
        }

        return status;
    }
}
