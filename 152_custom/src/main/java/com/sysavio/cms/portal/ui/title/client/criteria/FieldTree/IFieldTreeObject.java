package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

/**
 * A node of the field tree (the user object of its tree item): one field of the title specification.
 */
public interface IFieldTreeObject {

	/**
	 * @return the field's data type; COMPLEX for a node that holds other fields
	 */
	UIDataType getDataType();
}
