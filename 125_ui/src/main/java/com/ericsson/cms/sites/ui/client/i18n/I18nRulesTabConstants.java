/*
 * Supplies localized labels for the rules tab. Each accessor first reads the compiled default from
 * a GWT-generated RulesTabConstants instance. It then passes that default, with a key equal to its
 * own method name, to a UILocalizedMessageUtil built with "site" and returns the result. getString
 * applies the same pattern to a key given by the caller.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

public class I18nRulesTabConstants {

    private RulesTabConstants messages = GWT
            .create(RulesTabConstants.class);

    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil(
            "site");

    public I18nRulesTabConstants() {
    }

    public String validationRules() {
        String defVal = messages.validationRules();

        return messageUtil.getMessage("validationRules", defVal);
    }

    public String normalizationRules() {
        String defVal = messages.normalizationRules();

        return messageUtil.getMessage("normalizationRules", defVal);
    }

    public String contentProcessingRules() {
        String defVal = messages.contentProcessingRules();

        return messageUtil.getMessage("contentProcessingRules", defVal);
    }

    public String targetingRules() {
        String defVal = messages.targetingRules();

        return messageUtil.getMessage("targetingRules", defVal);
    }

    /**
     * The key literal matches the method name letter for letter, so renaming the method alone
     * leaves the key unchanged.
     */
    public String priotizationRules() {
        String defVal = messages.priotizationRules();

        return messageUtil.getMessage("priotizationRules", defVal);
    }

    public String createRule() {
        String defVal = messages.createRule();

        return messageUtil.getMessage("createRule", defVal);
    }

    public String getString(String key) {
        // Starts from the key itself. If the generated constants throw MissingResourceException,
        // e.g. for getString("foo"), then "foo" is passed on as its own default.
        String defVal = key;

        try {
            defVal = messages.getString(key);
        } catch(MissingResourceException ex) {
        }

        return messageUtil.getMessage(key, defVal);
    }
}
