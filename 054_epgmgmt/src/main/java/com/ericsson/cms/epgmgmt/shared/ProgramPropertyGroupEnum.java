/*
 * Lists the program property groups, each constant holding a group name string that toString
 * returns.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.io.Serializable;

public enum ProgramPropertyGroupEnum implements Serializable{
	BASIC("Basic"), RATING("Rating"), VIDEO("Video"), AUDIO("Audio"), USER_DATA(
			"UserData"), PROGRAM_GENERIC("Program_Generic"), SCHEDULE_GENERIC(
			"Schedule_Generic");

	private String groupName;

	private ProgramPropertyGroupEnum() {}

	private ProgramPropertyGroupEnum(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * For example, USER_DATA.toString() gives UserData, while name() still gives USER_DATA.
	 */
	@Override
	public String toString() {
		return groupName;
	}
}
