/*
 * Each asset type carries its path inside the package; its type name is taken from that path.
 */
package com.ericsson.cms.me.service.annotation;

import org.apache.commons.lang3.StringUtils;

/**
 * The asset types with their paths inside the package
 */
public enum AssetTypeEnum
{

	TITLE("Package/Title"),

	POSTER("Package/Poster"),

	;

	private String value;

	private AssetTypeEnum(String value)
	{
		this.value = value;
	}

	public String getPath()
	{
		return value;
	}

	/**
	 * Takes the text after the last slash and upper-cases it, so "Package/Poster" gives "POSTER".
	 */
	public String getType()
	{
		return StringUtils.substringAfterLast(value, "/").toUpperCase();
	}

	public void setValue(String value)
	{
		this.value = value;
	}

}
