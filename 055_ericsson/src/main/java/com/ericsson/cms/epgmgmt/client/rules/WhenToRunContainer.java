/*
 * Rules section for when a rule runs, shown as read-only checkboxes that are ticked and disabled.
 * On ingest is always shown; on export is added only for normalization rules. validate always
 * passes because the user can change nothing here.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class WhenToRunContainer extends RulesContentContainer {

	public WhenToRunContainer(AbstractRulesDetailView parent, boolean isNormalization) {
		super(parent, isNormalization);
	}
	
	@Override
	protected void addWidgets() {
		HorizontalContainer checkBoxContainer = new HorizontalContainer();
		checkBoxContainer.setSpacing(10);
		mainContainer.add(checkBoxContainer);
		CheckBoxWidget onIngest = new CheckBoxWidget(constants.onIngest());
		onIngest.setValue(true);
		onIngest.setEnabled(false);
		checkBoxContainer.add(onIngest);
		// Validation rules (isNormalization false) get only the on-ingest box.
		if (isNormalization) {
			CheckBoxWidget onExport = new CheckBoxWidget(constants.onExport());
			onExport.setValue(true);
			onExport.setEnabled(false);
			checkBoxContainer.add(onExport);			
		}
	}

	@Override
	protected boolean validate() {
		return true;
	}
	
}
