package com.ericsson.cms.categorymgmt.exception;

import java.util.List;

/**
 * A category or one of its metadata fields breaks its field schema: the field named and the
 * reason, with the failures of the field's children (a set's members) when there are any.
 */
public class ValidationFailedCategoryException extends CategoryManagerException {

	private static final long serialVersionUID = 1L;

	private final String field;
	private List<ValidationFailedCategoryException> children;

	public ValidationFailedCategoryException(String message) {
		super(message);
		this.field = null;
	}

	public ValidationFailedCategoryException(String field, String message) {
		super(message);
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public List<ValidationFailedCategoryException> getChildren() {
		return children;
	}

	public void setChildren(List<ValidationFailedCategoryException> children) {
		this.children = children;
	}

	/** The field, the reason and the children's failures, e.g. "Name: is required [Path: too long]". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (field != null) {
			sb.append(field).append(": ");
		}
		sb.append(getMessage());
		if (children != null && !children.isEmpty()) {
			sb.append(' ').append(children);
		}
		return sb.toString();
	}
}
