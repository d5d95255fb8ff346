package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

/**
 * The data type of a field tree node, as far as the field selectors ask: a complex node only holds
 * other fields and cannot be selected.
 */
public enum UIDataType {
	COMPLEX
}
