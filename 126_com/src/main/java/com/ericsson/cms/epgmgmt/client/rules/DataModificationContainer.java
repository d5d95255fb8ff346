/*
 * Data modification tab that stacks normalization rule widgets, each numbered from the inherited
 * rulesIndex, followed by a Create button for users with create permission. Clicking Create
 * removes that button and calls addWidgets again, which appends a new rule widget and a new
 * button, so the button always follows the last rule.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.rules.extend.EPGNormalizationRule;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class DataModificationContainer extends RulesContentContainer {
	
	public DataModificationContainer(AbstractRulesDetailView parent) {
		super(parent);
	}
	
	@Override
	protected void addWidgets() {
		// The post-increment gives each new widget the next index value.
		EPGNormalizationRule ruleWidget = new EPGNormalizationRule(rulesIndex++, false);
		mainContainer.add(ruleWidget);
		
		if(ClientAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" })) {
			// Declared final so the click handler can hand this exact button to handleCreate for
			// removal.
			final
			ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
			createButton.addStyleDependentName("act-towards-save-button");
			createButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					handleCreate(createButton);
				}
			});

			mainContainer.add(createButton);	
		}
	}
	
	private void handleCreate(ButtonWidget createButton) {
		mainContainer.remove(createButton);
		addWidgets();
	}
}
