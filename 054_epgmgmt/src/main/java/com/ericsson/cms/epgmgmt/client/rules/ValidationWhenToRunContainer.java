package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * This is the "When to run" part of the Validation Rules Details page. Validation rules only run on ingest, within the selected
 * provider scope.
 */
public class ValidationWhenToRunContainer extends WhenToRunContainer {

	private UiValidationGroup ruleGroup;
	private SimpleContainer providerScopePanel;

	/**
	 * Constructor.
	 *
	 */
	public ValidationWhenToRunContainer(final ValidationDetailsView parentView) {
		super(parentView, false);
	}

	/**
	 * Creates and shows the provider scope panel for the given rule group.
	 *
	 */
	public void init(final UiValidationGroup ruleGroup) {
		// providerScopePanel is created in createWidgets, which must run before this. A later call
		// replaces the previous scope panel.
		this.ruleGroup = ruleGroup;
		scopePanel = new ProviderScopePanel(ruleGroup);
		scopePanel.init();
		providerScopePanel.setWidget(scopePanel);
	}
	
	@Override
	protected Widget createWidgets() {

		VerticalContainer vc = new VerticalContainer();
		
		HorizontalContainer hc = new HorizontalContainer();
		
		hc.setSpacing(10);

		// "On ingest" is the single, preselected run option.
		RadioButtonWidget ingestRadio = new RadioButtonWidget("whenToRun", CONSTANTS.onIngest());
		ingestRadio.setValue(true);
		hc.add(ingestRadio);
		vc.add(hc);
		
		providerScopePanel = new SimpleContainer();
		vc.add(providerScopePanel);

		return vc;
	}

	/**
	 * Copies the selected provider scope into the rule group.
	 *
	 */
	@Override
	public void populateValue() {
		// If the scope panel cannot populate, the rule group is left unchanged.
		if (!scopePanel.canPopulate()) {
			return;
		}
		
		// Old tasks and the global flag are reset first so no stale scope remains. A global scope
		// leaves the task list empty.
		ruleGroup.getProviderTasks().clear();
		ruleGroup.setGlobal(false);
		if (scopePanel.isGlobal()) {
			ruleGroup.setGlobal(true);
			return;
		}
		// The cast holds because init assigns a ProviderScopePanel.
		ruleGroup.getProviderTasks().addAll(((ProviderScopePanel)scopePanel).createUITasks());
	}

}
