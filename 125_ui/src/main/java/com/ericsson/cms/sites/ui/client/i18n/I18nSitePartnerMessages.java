/*
 * Builds parameterized partner-tab error messages. Each method formats a default through the
 * GWT-generated SitePartnerMessages using its arguments. It then passes a key equal to the method
 * name, that default and, where present, the same arguments in an Object array to a "site"-scoped
 * UILocalizedMessageUtil, and returns its result. Methods without parameters use the two-argument
 * getMessage.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nSitePartnerMessages {

    private SitePartnerMessages messages = GWT.create(SitePartnerMessages.class);

    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("site");

    public I18nSitePartnerMessages() {
    }

    public String errorLongProviderId(int maxLen) {
        String defVal = messages.errorLongProviderId(maxLen);

        // maxLen is autoboxed to Integer in the array; e.g. errorLongProviderId(32) passes {32}
        // alongside the generated default for 32.
        return messageUtil.getMessage("errorLongProviderId", defVal, new Object[]{maxLen});
    }

    public String errorProviderIdRestrictedChar(char c) {
        String defVal = messages.errorProviderIdRestrictedChar(c);

        // The char goes into the array boxed as a Character, not converted to a String.
        return messageUtil.getMessage("errorProviderIdRestrictedChar", defVal, new Object[]{c});
    }

    public String errorLongLookupKey(int maxLen) {
        String defVal = messages.errorLongLookupKey(maxLen);

        return messageUtil.getMessage("errorLongLookupKey", defVal, new Object[]{maxLen});
    }

    public String errorLongFirstName(int maxLen) {
        String defVal = messages.errorLongFirstName(maxLen);

        return messageUtil.getMessage("errorLongFirstName", defVal, new Object[]{maxLen});
    }

    public String errorLongLastName(int maxLen) {
        String defVal = messages.errorLongLastName(maxLen);

        return messageUtil.getMessage("errorLongLastName", defVal, new Object[]{maxLen});
    }

    public String errorLongEmail(int maxLen) {
        String defVal = messages.errorLongEmail(maxLen);

        return messageUtil.getMessage("errorLongEmail", defVal, new Object[]{maxLen});
    }

    public String errorLongPropertyName(String name, int maxLen) {
        String defVal = messages.errorLongPropertyName(name, maxLen);

        // Array order follows parameter order, so element 0 is the property name and element 1 the
        // length limit.
        return messageUtil.getMessage("errorLongPropertyName", defVal, new Object[]{name, maxLen});
    }

    public String errorLongPropertyValue(String value, int maxLen) {
        String defVal = messages.errorLongPropertyValue(value, maxLen);

        return messageUtil.getMessage("errorLongPropertyValue", defVal, new Object[]{value, maxLen});
    }

    public String errorUnableGetPartnerInfoForSite() {
        final String defVal = messages.errorUnableGetPartnerInfoForSite();

        return messageUtil.getMessage("errorUnableGetPartnerInfoForSite", defVal);
    }

    public String failedInitializeScheduleTabInitData() {
        final String defVal = messages.failedInitializeScheduleTabInitData();

        return messageUtil.getMessage("failedInitializeScheduleTabInitData", defVal);
    }

    public String failedGetSchedulesCalendar() {
        final String defVal = messages.failedGetSchedulesCalendar();

        return messageUtil.getMessage("failedGetSchedulesCalendar", defVal);
    }

    /**
     * Shares the key "errReason" with I18nSitesMessages.errReason, but takes its default from its
     * own generated interface, so the two fallbacks can differ.
     */
    public String errReason(final String reason) {
        final String defVal = messages.errReason(reason);

        return messageUtil.getMessage("errReason", defVal, new Object[]{reason});
    }
}
