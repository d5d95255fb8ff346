/*
 * Rules section for program filtering with a single choice: an all-programs checkbox, ticked and
 * disabled so it cannot be changed. validate always returns true because nothing here is editable.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class ProgramFilterContainer extends RulesContentContainer {

	public ProgramFilterContainer(AbstractRulesDetailView parent, boolean isNormalization) {
		super(parent, isNormalization);
	}
	
	@Override
	protected void addWidgets() {
		HorizontalContainer checkBoxContainer = new HorizontalContainer();
		checkBoxContainer.setSpacing(10);
		mainContainer.add(checkBoxContainer);
		CheckBoxWidget allPrograms = new CheckBoxWidget(constants.allPrograms());
		allPrograms.setValue(true);
		allPrograms.setEnabled(false);
		checkBoxContainer.add(allPrograms);
	}
	
	@Override
	protected boolean validate() {
		return true;
	}

}
