package com.ericsson.cms.me.service.annotation;

/**
 * this option used with FieldXPath annotation to define the XPath type
 * 
 * @see FieldXPath
 * 
 */
public enum FieldXPathType
{
	/**
	 * This type represents that this path will represent a field
	 */
	FIELD,
	/**
	 * This type represents that this path will represent a file
	 */
	FILE,
}
