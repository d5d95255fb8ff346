package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

/**
 * The configuration lists of the contract manager, with the name the configuration tab shows.
 */
public enum ConfigurableFieldTypeEnum {
    Currency("Currency"), Platform("Platform"), LicenseType("License Type"), ContractType("Contract Type"), DealType(
            "Deal Type"), DeliveryMethod("Delivery Method"), MediaType("Media Type"), MetaFormat("Meta Format"), Ownership(
            "Ownership"), Frequency("Frequency"), Language("Language");

    private String displayName;

    private ConfigurableFieldTypeEnum(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
