package com.ericsson.cms.epgmgmt.entity;

/**
 * Supported compression types.
 */
public enum CompressionTypeEnum {
	/**
	 * Constant names are written to the TYPE column, so renaming them breaks stored rows.
	 */
	tar,
	zip
}
