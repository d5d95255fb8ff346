/*
 * GWT Constants interface whose methods return the schedules screen's button, column and prompt
 * labels; GWT.create makes its implementation, and each @DefaultStringValue is the text returned
 * when no translation supplies one.
 */
package com.ericsson.cms.scheduling.ui.client.common;

import com.google.gwt.i18n.client.Constants;

/**
 * The labels of the schedules screen; their bundle is not in the tree, so each holds its default
 * text.
 */
public interface SchedulingConstants extends Constants {

	@DefaultStringValue("Activate")
	String buttonLabelActivate();

	@DefaultStringValue("Create")
	String buttonLabelCreate();

	@DefaultStringValue("Delete")
	String buttonLabelDelete();

	@DefaultStringValue("Inactivate")
	String buttonLabelInactivate();

	@DefaultStringValue("Run now")
	String buttonLabelRunNow();

	@DefaultStringValue("Active")
	String columnLabelActive();

	@DefaultStringValue("Association")
	String columnLabelAssociation();

	@DefaultStringValue("Id")
	String columnLabelId();

	@DefaultStringValue("Schedule")
	String columnLabelJobScheduleRule();

	@DefaultStringValue("Name")
	String columnLabelName();

	@DefaultStringValue("Template")
	String columnLabelTemplateName();

	/**
	 * Text of the question asked before deleting; the answer buttons use the yes and no labels.
	 */
	@DefaultStringValue("Delete the selected schedules?")
	String confirmMultipleDelete();

	@DefaultStringValue("No")
	String no();

	/**
	 * Text for a button pressed while no schedule is selected.
	 */
	@DefaultStringValue("Select a schedule first.")
	String noScheduleSelected();

	@DefaultStringValue("Yes")
	String yes();
}
