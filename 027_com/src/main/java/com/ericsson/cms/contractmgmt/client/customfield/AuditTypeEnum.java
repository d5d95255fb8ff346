package com.ericsson.cms.contractmgmt.client.customfield;

/**
 * The kind of object an audit entry is about, with the codes the server stores (AuditType).
 */
public enum AuditTypeEnum {

    COPYRIGHT("Copyright Holder", new Long(10)),
    CONTRACT("Contract", new Long(20)),

    DEAL("Deal", new Long(30)),
    LICENSE("License", new Long(40));

    private String text;
    private Long value;

    private AuditTypeEnum(String text, Long value) {
        this.text = text;
        this.value = value;
    }

    private AuditTypeEnum() {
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

    /**
     * Maps a code back to text by its int value, so a null argument throws. The texts here do not
     * all match toString, for example 30 gives "Delete Cascade" while DELETE_CASCADE prints
     * "Delete-CAscade". Unknown codes return "Invalid Value: " plus the code instead of failing.
     */
    public static String getTextByValue(Long value) {
        String status = "";

        switch (value.intValue()) {
        case 10:
            status = "Copyright Holder";
            break;
        case 20:
            status = "Contract";
            break;
        case 30:
            status = "Deal";
            break;
        case 40:
            status = "License";
            break;
        default:
            status = "Invalid Value: " + value.toString();
        }

        return status;
    }
}
