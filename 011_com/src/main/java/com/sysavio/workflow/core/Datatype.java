package com.sysavio.workflow.core;

/**
 * Type of a task variable: a single string or a list of values (as message parameters are).
 */
public enum Datatype {
	STRING, LIST
}
