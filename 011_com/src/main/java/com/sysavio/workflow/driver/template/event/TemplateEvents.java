package com.sysavio.workflow.driver.template.event;

/**
 * Outcome of reading a dropped template file.
 */
public enum TemplateEvents
{
	/** the template was read and can be deployed */
	COMPILED,
	/** the template could not be read */
	COMPILE_ERROR
}
