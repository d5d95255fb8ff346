package com.sysavio.watchpoint.pmm.core;

/**
 * The title is not active (deleted or retired) and can't be changed.
 */
public class InactiveTitleException extends PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public InactiveTitleException(String message) {
		super(message);
	}
}
