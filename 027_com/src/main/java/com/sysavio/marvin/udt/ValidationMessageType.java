package com.sysavio.marvin.udt;

/**
 * How serious a validation message of a rule run is.
 */
public enum ValidationMessageType
{
	ERROR, WARNING, INFO
}
