/*
 * Shared string constants: six upper-case entity kind names and one property key used to filter by
 * headend id.
 */
package com.ericsson.cms.epgmgmt;

public interface ETVConstants {
	public static final String HEADEND = "HEADEND";
	public static final String LINEUP = "LINEUP";
	public static final String STATION = "STATION";
	public static final String SCHEDULE = "SCHEDULE";
	public static final String PROGRAM = "PROGRAM";
	public static final String MEDIA = "MEDIA";
	public static final String PROPERTY_HEADEND_ID_FILTER = "headend.id.Filter";
}
