/*
 * Keeps only letters, digits and underscores: "a-b c_1" gives "abc_1".
 */
package com.sysavio.neptune.util;

public class StringFormatUtil {
	public static String getFormattedName(String name)
	{
		String formattedName = name.replaceAll("\\W", ""); //remove all non words
		return formattedName;		
	}
}
