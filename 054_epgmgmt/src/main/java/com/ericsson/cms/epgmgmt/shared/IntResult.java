package com.ericsson.cms.epgmgmt.shared;

public class IntResult implements Result {

	/**
	 * 0 until set when built by the no-arg constructor.
	 */
	private int value;

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public IntResult(){}

	public IntResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public IntResult setValue(int value) {
		this.value = value;
		return this;
	}
}
