/*
 * Boolean answer to a request, with shared TRUE and FALSE instances for reuse.
 */
package com.ericsson.cms.epgmgmt.shared;

public class BooleanResult implements Result {

	/**
	 * Shared instance: calling setTrue on it changes the value seen by every holder of this
	 * constant.
	 */
	public static final BooleanResult TRUE = new BooleanResult(true);

	public static final BooleanResult FALSE = new BooleanResult(false);

	private boolean isTrue;

	public BooleanResult() {
	}

	public BooleanResult(boolean isTrue) {
		this.isTrue = isTrue;
	}

	public boolean isTrue() {
		return isTrue;
	}

	public boolean isFalse() {
		return !isTrue;
	}

	public void setTrue(boolean isTrue) {
		this.isTrue = isTrue;
	}

}
