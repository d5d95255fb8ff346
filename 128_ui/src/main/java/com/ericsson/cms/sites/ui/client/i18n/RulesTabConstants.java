/*
 * Localized labels for the rule-category tabs and the create-rule action, also fetchable by key
 * name.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface RulesTabConstants extends ConstantsWithLookup
{

    String validationRules();

    String normalizationRules();

    String contentProcessingRules();

    String targetingRules();

    String priotizationRules();

    String createRule();

}
