/*
 * Normalization rule set editor that supplies the base detail view with its four tabs under a
 * fixed heading: providers, publishers, data modification and properties.
 */
package com.ericsson.cms.epgmgmt.client.rules;

public class NormalizationDetailsView extends AbstractRulesDetailView {

	public NormalizationDetailsView() {
		super("EPG Normalization Rule Set");
		
	}

	@Override
	protected void addTabPanels() {
		// Each tab is added to tabContainer and to tabs in the same order, which keeps their
		// indexes aligned for sizing. This runs during the superclass constructor.
		ProvidersListContainer providers = new ProvidersListContainer(this);
		tabContainer.add(providers, "Providers");
		tabs.add(providers);

		PublishersListContainer publishers = new PublishersListContainer(this);
		tabContainer.add(publishers, "Publishers");
		tabs.add(publishers);
		
		DataModificationContainer dataModification = new DataModificationContainer(this);
		tabContainer.add(dataModification, "Data Modification");
		tabs.add(dataModification);
		
		RulesPropertiesContainer properties = new RulesPropertiesContainer(this);
		tabContainer.add(properties, "Properties");
		tabs.add(properties);
	}


}
