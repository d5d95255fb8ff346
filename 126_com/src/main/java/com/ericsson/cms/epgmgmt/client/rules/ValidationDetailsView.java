/*
 * Detail view for a validation rule set with three tabs, providers, validation criteria and
 * properties, each a content container given this view as its parent.
 */
package com.ericsson.cms.epgmgmt.client.rules;

public class ValidationDetailsView extends AbstractRulesDetailView {

    public ValidationDetailsView() {
        super("EPG Validation Rule Set");
    }

    @Override
    protected void addTabPanels() {
        // Each container is added to tabContainer and tabs in the same order, so tab indexes line
        // up between them.
        ProvidersListContainer providers = new ProvidersListContainer(this);
        tabContainer.add(providers, "Providers");
        tabs.add(providers);

        ValidationCriteriaContainer validationCriteria = new ValidationCriteriaContainer(this);
        tabContainer.add(validationCriteria, "Validation Criteria");
        tabs.add(validationCriteria);

        RulesPropertiesContainer properties = new RulesPropertiesContainer(this);
        tabContainer.add(properties, "Properties");
        tabs.add(properties);
    }
}
