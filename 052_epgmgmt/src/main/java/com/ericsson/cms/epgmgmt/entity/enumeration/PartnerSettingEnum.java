/*
 * Keys of partner settings; the only key, ProviderExpiredDataDay, is its own display text.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum PartnerSettingEnum {
    ProviderExpiredDataDay("ProviderExpiredDataDay");// the key of one provider

    private String text;

    private PartnerSettingEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
