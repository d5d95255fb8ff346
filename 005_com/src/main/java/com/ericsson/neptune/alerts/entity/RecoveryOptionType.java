package com.ericsson.neptune.alerts.entity;

/** Recovery option type - such as a hyperlink, instructions or an executable command. */
public enum RecoveryOptionType
{
	/**
	 * Values are matched by exact constant name, so renaming or reordering them changes any stored
	 * or parsed form.
	 */
	Hyperlink, Command, Instruction;
}
